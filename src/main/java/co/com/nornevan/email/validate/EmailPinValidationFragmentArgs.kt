/*
 * Holds the email id and address as navigation arguments and converts them to and from a Bundle.
 * It uses the same keys as the validation fragment's constants.
 */
package co.com.nornevan.email.validate

import android.os.Bundle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class EmailPinValidationFragmentArgs(
    val extraEmailId: Int,
    val extraEmailAddress: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("extra_email_id", this.extraEmailId)
        result.putString("extra_email_address", this.extraEmailAddress)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): EmailPinValidationFragmentArgs {
            // Sets the class loader so the bundle unparcels its contents with this class's loader
            // before any key is read.
            bundle.classLoader = EmailPinValidationFragmentArgs::class.java.classLoader
            val __extraEmailId : Int
            // Both keys are required. A missing id, a missing address or a null address throws
            // IllegalArgumentException instead of falling back to a default.
            if (bundle.containsKey("extra_email_id")) {
                __extraEmailId = bundle.getInt("extra_email_id")
            } else {
                throw IllegalArgumentException("Required argument \"extra_email_id\" is missing and does not have an android:defaultValue")
            }
            val __extraEmailAddress : String?
            if (bundle.containsKey("extra_email_address")) {
                __extraEmailAddress = bundle.getString("extra_email_address")
                if (__extraEmailAddress == null) {
                    throw IllegalArgumentException("Argument \"extra_email_address\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"extra_email_address\" is missing and does not have an android:defaultValue")
            }
            // Because the null check above throws, the address is known to be non-null here and is
            // smart-cast to String.
            return EmailPinValidationFragmentArgs(__extraEmailId, __extraEmailAddress)
        }
    }
}
