/*
 * Carries eight optional loan figures between Android components by flattening them into a Parcel
 * and rebuilding them from one. writeToParcel and CREATOR.createFromParcel must handle the fields
 * in the same order, constructor order, each as a presence flag followed by the value when
 * present.
 */
package co.com.nornevan.product.model

import android.os.Parcel
import android.os.Parcelable

data class LoanDetail(
    val capital: Float?,
    val interest: Float?,
    val total: Float?,
    val cftna: Float?,
    val tna: Float?,
    val tnm: Float?,
    val tea: Float?,
    val tnaUsury: Float?
) : Parcelable {
  /**
   * Each field is written as an int flag, 1 when set and 0 when null, with the float after it only
   * when set; capital null and interest 2.5 give 0, 1, 2.5 before the next field.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    capital?.run {
      parcel.writeInt(1)
      parcel.writeFloat(this)
      // Ending the block with Unit gives run a non-null result, so the elvis branch that writes 0
      // runs only when the field is null.
      Unit
    } ?: parcel.writeInt(0)

    interest?.run {
      parcel.writeInt(1)
      parcel.writeFloat(this)
      Unit
    } ?: parcel.writeInt(0)

    total?.run {
      parcel.writeInt(1)
      parcel.writeFloat(this)
      Unit
    } ?: parcel.writeInt(0)

    cftna?.run {
      parcel.writeInt(1)
      parcel.writeFloat(this)
      Unit
    } ?: parcel.writeInt(0)

    tna?.run {
      parcel.writeInt(1)
      parcel.writeFloat(this)
      Unit
    } ?: parcel.writeInt(0)

    tnm?.run {
      parcel.writeInt(1)
      parcel.writeFloat(this)
      Unit
    } ?: parcel.writeInt(0)

    tea?.run {
      parcel.writeInt(1)
      parcel.writeFloat(this)
      Unit
    } ?: parcel.writeInt(0)

    tnaUsury?.run {
      parcel.writeInt(1)
      parcel.writeFloat(this)
      Unit
    } ?: parcel.writeInt(0)
  }

  override fun describeContents(): Int = 0
  companion object {
    @JvmField val CREATOR: Parcelable.Creator<LoanDetail> = object : Parcelable.Creator<LoanDetail> {
      override fun createFromParcel(parcel: Parcel): LoanDetail {
        // Arguments are evaluated left to right, so flags and floats are read back in the order
        // writeToParcel wrote them; any non-zero flag counts as present.
        return LoanDetail(
            if (parcel.readInt() != 0) parcel.readFloat() else null,
            if (parcel.readInt() != 0) parcel.readFloat() else null,
            if (parcel.readInt() != 0) parcel.readFloat() else null,
            if (parcel.readInt() != 0) parcel.readFloat() else null,
            if (parcel.readInt() != 0) parcel.readFloat() else null,
            if (parcel.readInt() != 0) parcel.readFloat() else null,
            if (parcel.readInt() != 0) parcel.readFloat() else null,
            if (parcel.readInt() != 0) parcel.readFloat() else null
        )
      }

      override fun newArray(size: Int): Array<LoanDetail?> = arrayOfNulls(size)
    }
  }
}
