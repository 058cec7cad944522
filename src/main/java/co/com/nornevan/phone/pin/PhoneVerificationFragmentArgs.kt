/*
 * Holds the phone number and id as typed navigation arguments and converts them to and from a
 * Bundle under the keys "phoneNumber" and "phoneId".
 */
package co.com.nornevan.phone.pin

import android.os.Bundle

import androidx.navigation.NavArgs

data class PhoneVerificationFragmentArgs(
    val phoneNumber: String,
    val phoneId: Int
) : NavArgs {

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("phoneNumber", this.phoneNumber)
        result.putInt("phoneId", this.phoneId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PhoneVerificationFragmentArgs {
            // Sets the class loader before any value is read from the bundle.
            bundle.setClassLoader(PhoneVerificationFragmentArgs::class.java.classLoader)
            val __phoneNumber : String?
            if (bundle.containsKey("phoneNumber")) {
                __phoneNumber = bundle.getString("phoneNumber")
                if (__phoneNumber == null) {
                    throw IllegalArgumentException("Argument \"phoneNumber\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"phoneNumber\" is missing and does not have an android:defaultValue")
            }
            val __phoneId : Int
            // The key check is needed because getInt returns 0 for an absent key rather than
            // failing.
            if (bundle.containsKey("phoneId")) {
                __phoneId = bundle.getInt("phoneId")
            } else {
                throw IllegalArgumentException("Required argument \"phoneId\" is missing and does not have an android:defaultValue")
            }
            return PhoneVerificationFragmentArgs(__phoneNumber, __phoneId)
        }
    }
}
