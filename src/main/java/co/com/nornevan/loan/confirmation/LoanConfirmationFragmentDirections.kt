/*
 * Exposes the one navigation action from the confirmation screen to the signature screen as
 * argument-free NavDirections; the private constructor keeps the class from being instantiated.
 */
package co.com.nornevan.loan.confirmation

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import co.com.nornevan.loan.R

class LoanConfirmationFragmentDirections private constructor() {
  companion object {
    fun actionLoanConfirmationFragmentToSignatureFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_loanConfirmationFragment_to_signatureFragment)
  }
}
