/*
 * Builds navigation directions for each hop of the activation flow, each wrapping a navigation
 * action id with no arguments, so callers pass the result straight to NavController.navigate. The
 * private constructor leaves the companion functions as the only entry point.
 */
package co.com.nornevan.membership.ui.activateMembership

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import co.com.nornevan.membership.R

class ActivateMembershipFragmentDirections private constructor() {
    companion object {
        /**
         * No bundle is carried, so the confirmation screen, for one, reads its data from the
         * shared view model.
         */
        fun actionDetailToSelectBank(): NavDirections = ActionOnlyNavDirections(R.id.action_detail_to_select_bank)
        fun actionSelectBankToAddBank(): NavDirections = ActionOnlyNavDirections(R.id.action_select_bank_to_add_bank)
        fun actionAddBankToSelectBank(): NavDirections = ActionOnlyNavDirections(R.id.action_add_bank_to_select_bank)
        fun actionSelectBankToConfirmation(): NavDirections = ActionOnlyNavDirections(R.id.action_select_bank_to_confirmation)
        fun actionConfirmationToSignature(): NavDirections = ActionOnlyNavDirections(R.id.action_confirmation_to_signature)
        fun actionSignatureToSuccess(): NavDirections = ActionOnlyNavDirections(R.id.action_signature_to_confirmation)
        fun actionSelectBankToDetail(): NavDirections = ActionOnlyNavDirections(R.id.action_select_bank_to_detail)
    }
}
