/*
 * Bundles boolean flags, an optional birth date string, a percentage, points and two optional int
 * codes into a value that can cross an Android Parcel. writeToParcel writes the fields in a fixed
 * sequence, and CREATOR.createFromParcel reads them back in exactly that sequence, so the two must
 * be changed together.
 */
package co.com.nornevan.dni.scan.model

import android.os.Parcel
import android.os.Parcelable

data class ValidatedItems(val photoCopy: Boolean = false, val barcodeName: Boolean = false, val barcodeDni: Boolean = false, val textDni: Boolean = false
                          , val textName: Boolean = false, val dniType: Int? = null, val percentage: Float, val points: Int, val type: Int?, val textBirthDate: Boolean = false, val barcodeBirthDate: Boolean = false, val birthDate: String? = null) : Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Booleans travel as ints, 1 for true and 0 for false.
        parcel.writeInt(if (photoCopy) 1 else 0)
        parcel.writeInt(if (barcodeName) 1 else 0)
        parcel.writeInt(if (barcodeDni) 1 else 0)
        parcel.writeInt(if (textDni) 1 else 0)
        parcel.writeInt(if (textName) 1 else 0)
        // A nullable int is written as a presence int followed by the value only when present; for
        // example, dniType = 3 writes 1 then 3, while null writes just 0.
        if (dniType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(dniType)
        }

        parcel.writeFloat(percentage)
        parcel.writeInt(points)

        if (type == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(type)
        }

        parcel.writeInt(if (textBirthDate) 1 else 0)
        parcel.writeInt(if (barcodeBirthDate) 1 else 0)
        // writeString accepts null, so birthDate needs no presence marker.
        parcel.writeString(birthDate)
    }

    companion object CREATOR : Parcelable.Creator<ValidatedItems> {
        override fun createFromParcel(parcel: Parcel): ValidatedItems {
            // Kotlin evaluates the arguments left to right, so each read takes the next slot in
            // write order. Each nested if reads the value only after a nonzero presence marker.
            return ValidatedItems(parcel.readInt() != 0, parcel.readInt() != 0, parcel.readInt() != 0,
                    parcel.readInt() != 0, parcel.readInt() != 0, if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readFloat(), parcel.readInt(),
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,parcel.readString())
        }

        override fun newArray(size: Int): Array<ValidatedItems?> {
            return arrayOfNulls(size)
        }
    }

}
