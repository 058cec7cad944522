/*
 * Carries a membership's amount text and its list of item lines between screens as a Parcelable.
 * Both fields are written and read by hand, in the same order.
 */
package co.com.nornevan.membership.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class MembershipDetail(val amount: String, val items: List<String>) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(amount)
        parcel.writeStringList(items)
    }

    override fun describeContents(): Int = 0

    companion object {
        /**
         * createFromParcel uses !!, so a parcel with a null amount or a null list throws
         * NullPointerException rather than returning a partial object.
         */
        @JvmField val CREATOR: Parcelable.Creator<MembershipDetail> = object : Parcelable.Creator<MembershipDetail> {
            // Fields are read in the order writeToParcel writes them.
            override fun createFromParcel(parcel: Parcel): MembershipDetail =
                    MembershipDetail(parcel.readString()!!, parcel.createStringArrayList()!!)

            override fun newArray(size: Int): Array<MembershipDetail?> = arrayOfNulls(size)
        }
    }
}
