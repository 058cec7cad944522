/*
 * Builds navigation directions from the add-email screen: one factory returns an argument-free
 * action toward the email validation activity.
 */
package co.com.nornevan.email.add

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import co.com.nornevan.email.R

class AddEmailFragmentDirections private constructor() {
    companion object {
        fun actionAddEmailFragmentToValidateEmailActivity(): NavDirections =
            ActionOnlyNavDirections(R.id.action_addEmailFragment_to_validateEmailActivity)
    }
}
