/*
 * Navigation directions out of the loan account selection screen. Each companion factory returns a
 * NavDirections holding an action id, and the add-account one also carries two boolean arguments.
 * The private constructor makes the companion factories the only way to get these objects.
 */
package co.com.nornevan.loan.bank

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import co.com.nornevan.loan.R

class LoanAccountSelectionFragmentDirections private constructor() {
  /**
   * Defaults are finishActivity=true and showBannerNewBank=false; the loan selection screen passes
   * false and true instead.
   */
  private data class ActionLoanAccountSelectionFragmentToAddBankAccountFragment(
    val finishActivity: Boolean = true,
    val showBannerNewBank: Boolean = false
  ) : NavDirections {
    override fun getActionId(): Int =
      R.id.action_loanAccountSelectionFragment_to_addBankAccountFragment

    /**
     * Keys must match what the destination reads; LoanAddBankAccount looks up "showBannerNewBank"
     * by this exact name.
     */
    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putBoolean("finishActivity", this.finishActivity)
        result.putBoolean("showBannerNewBank", this.showBannerNewBank)
        return result
      }
  }

  companion object {
    fun actionLoanAccountSelectionFragmentToAddBankAccountFragment(finishActivity: Boolean =
        true, showBannerNewBank: Boolean = false): NavDirections =
        ActionLoanAccountSelectionFragmentToAddBankAccountFragment(finishActivity,
        showBannerNewBank)

    fun actionLoanAccountSelectionFragmentToNoBankAccountsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_loanAccountSelectionFragment_to_noBankAccountsFragment)

    fun actionLoanAccountSelectionFragmentToLoanConfirmationFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_loanAccountSelectionFragment_to_loanConfirmationFragment)

    fun actionLoanAccountSelectionFragmentToLoanConfigurationFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_loanAccountSelectionFragment_to_loanConfigurationFragment)
  }
}
