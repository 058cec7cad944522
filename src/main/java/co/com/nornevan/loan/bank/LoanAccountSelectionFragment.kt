/*
 * Loan-flow screen for choosing the bank account that receives the loan, built on the generic bank
 * account selection screen. It retitles the inherited layout and fills it from viewModel.accounts.
 * It leads to a no-accounts screen, the add-account screen or the confirmation screen. The chosen
 * account's id, name and text go into the activity-shared LoanViewModel, and the back button
 * clears the stored bank id before leaving.
 */
package co.com.nornevan.loan.bank

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import co.com.nornevan.bank.select.BankAccountSelectionFragment
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.feature.ui.radio.RadioItem
import co.com.nornevan.feature.ui.selection.DeletionCallback
import co.com.nornevan.feature.ui.selection.MoniCbuSelectionLayout
import co.com.nornevan.loan.LoanStepperInterface
import co.com.nornevan.loan.LoanViewModel
import co.com.nornevan.loan.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.KoinComponent

class LoanAccountSelectionFragment :
    BankAccountSelectionFragment(), KoinComponent {

    /**
     * Scoped to the host activity, so this is the same LoanViewModel instance that
     * LoanAddBankAccount writes its new account into.
     */
    private val loanViewModel: LoanViewModel by sharedViewModel()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (requireActivity() as LoanStepperInterface).setSecondStep()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        if (view != null) {
            val bankAccountsLayout = view.findViewById<MoniCbuSelectionLayout>(R.id.bankAccountsLayout)
            bankAccountsLayout.setTitle(getString(R.string.in_which_bank_do_i_deposit_it))
            // The subtitle wording depends on whether the user has an active membership.
            if (loanViewModel.hasMembershipActive()) {
                bankAccountsLayout.setSubtitle(getString(R.string.from_this_account_i_will_debit_your_loan_automatically))
            } else {
                bankAccountsLayout.setSubtitle(getString(R.string.from_this_account_i_will_debit_automatically))
            }
            val btnAddBank = view.findViewById<TextView>(R.id.btnAddBank)
            btnAddBank.setOnClickListener {
                // Passes finishActivity=false and showBannerNewBank=true; the add-account screen
                // reads the latter in onStart and then continues to loan configuration instead of
                // confirmation.
                val direction = LoanAccountSelectionFragmentDirections
                    .actionLoanAccountSelectionFragmentToAddBankAccountFragment(false, true)
                btnAddBank.findNavController().navigate(direction)
            }
        }
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val backCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Clears the stored bank id before popping, so a selection made on this screen is
                // not kept once the user goes back.
                loanViewModel.updateBankId(null)
                findNavController().popBackStack()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(this, backCallback)

        // An empty list jumps to the no-accounts screen; otherwise the list is shown with a trash
        // action that asks for confirmation before deleting by the item's id converted to Int.
        viewModel.accounts.observe(this) { accounts ->
            if (accounts.isEmpty()) {
                val direction = LoanAccountSelectionFragmentDirections
                    .actionLoanAccountSelectionFragmentToNoBankAccountsFragment()
                findNavController().navigate(direction)
            } else {
                val deletionCallback = object: DeletionCallback {
                    override fun onBtnTrashClick(radioItem: RadioItem) {
                        (requireActivity() as MoniActivity).showConfirmationDialog(
                            getString(co.com.nornevan.bank.R.string.are_you_sure_delete_bank),
                            {
                                viewModel.delete(radioItem.id.toInt())
                            })
                    }
                }
                bankAccountsLayout.setCbus(accounts, deletionCallback)
            }
        }
    }

    override fun onBtnContinue() {
        // Copies the selected item's id, title and subtitle into LoanViewModel, the same three
        // fields LoanAddBankAccount sets for a newly added account.
        bankAccountsLayout.radioItem.apply {
            loanViewModel.updateBankId(id.toInt())
            loanViewModel.updateBankName(title)
            loanViewModel.updateBankAccountText(subtitle)
        }
        val direction = LoanAccountSelectionFragmentDirections
                .actionLoanAccountSelectionFragmentToLoanConfirmationFragment()
        findNavController().navigate(direction)
    }
}
