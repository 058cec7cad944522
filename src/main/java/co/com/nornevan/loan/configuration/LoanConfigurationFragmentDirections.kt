/*
 * Builds the navigation actions that leave the loan configuration screen, one to account selection
 * and one to confirmation; each returns an action-only direction carrying just its action id and
 * no arguments.
 */
package co.com.nornevan.loan.configuration

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import co.com.nornevan.loan.R

class LoanConfigurationFragmentDirections private constructor() {
    companion object {
        fun actionLoanConfigurationFragmentToLoanAccountSelectionFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_loanConfigurationFragment_to_loanAccountSelectionFragment)
        }

        fun actionLoanConfigurationFragmentToLoanConfirmationFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_loanConfigurationFragment_to_loanConfirmationFragment)
        }
    }
}
