/*
 * Offers the two navigation actions that leave the add-bank-account screen, to loan configuration
 * or to loan confirmation. Each carries only its action id and passes no arguments.
 */
package co.com.nornevan.loan.bank

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import co.com.nornevan.loan.R

class LoanAddBankAccountDirections private constructor() {
    companion object {
        fun actionAddBankAccountFragmentToLoanConfigurationFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_addBankAccountFragment_to_loanConfigurationFragment)

        fun actionAddBankAccountFragmentToLoanConfirmationFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_addBankAccountFragment_to_loanConfirmationFragment)
    }
}
