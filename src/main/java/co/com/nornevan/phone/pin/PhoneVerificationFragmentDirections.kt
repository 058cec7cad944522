/*
 * Exposes the navigation action from phone verification to the add phone screen as NavDirections
 * with no arguments.
 */
package co.com.nornevan.phone.pin

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import co.com.nornevan.phone.R

class PhoneVerificationFragmentDirections private constructor() {
    companion object {
        fun actionPhoneVerificationFragmentToAddPhoneFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_phoneVerificationFragment_to_addPhoneFragment)
    }
}
