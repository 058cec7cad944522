/*
 * Loan-flow variant of the add-bank-account screen. Once an account is added, it stores that
 * account as the loan's bank in the activity-shared LoanViewModel and moves on to the next loan
 * step.
 */
package co.com.nornevan.loan.bank

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.findNavController
import co.com.nornevan.bank.add.AddBankAccountFragment
import co.com.nornevan.loan.LoanViewModel
import co.com.nornevan.loan.R
import co.com.nornevan.model.profile.BankAccount
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class LoanAddBankAccount : AddBankAccountFragment() {

    private val loanViewModel: LoanViewModel by sharedViewModel()
    private var showBannerNewBank = false

    /**
     * The bank name falls back to an empty string when the account has no bank; banner launches go
     * on to loan configuration, all others to confirmation.
     */
    override fun fallbackAction(added: BankAccount) {
        loanViewModel.updateBankId(added.id)
        loanViewModel.updateBankName(added.bank?.name ?: "")
        loanViewModel.updateBankAccountText("${getString(R.string.account_number_finished_in)} ${added.last4}")
        if (showBannerNewBank) {
            val direction = LoanAddBankAccountDirections
                    .actionAddBankAccountFragmentToLoanConfigurationFragment()
            findNavController().navigate(direction)
        } else {
            val direction = LoanAddBankAccountDirections
                .actionAddBankAccountFragmentToLoanConfirmationFragment()
            findNavController().navigate(direction)
        }
    }

    override fun onStart() {
        super.onStart()
        // A missing argument leaves the flag false; the flag is only set here, so fallbackAction
        // sees it only after onStart has run.
        if (arguments?.getBoolean("showBannerNewBank") == true) {
            showBannerNewBank = true
            layoutBannerNewBank.visibility = View.VISIBLE
        }
    }
}
