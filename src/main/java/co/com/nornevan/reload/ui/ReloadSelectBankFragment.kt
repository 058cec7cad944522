/*
 * Lets the user pick a confirmed bank account to fund a reload. It reuses the generic bank-account
 * selection screen, with reload-specific titles and no add-bank button. The inherited account list
 * drives the flow: an empty list goes straight to the add-bank destination, and otherwise the
 * accounts fill the selection layout. On continue, the chosen item is copied into the
 * activity-shared ReloadViewModel before moving to confirmation.
 */
package co.com.nornevan.reload.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import co.com.nornevan.bank.select.BankAccountSelectionFragment
import co.com.nornevan.feature.gone
import co.com.nornevan.feature.ui.selection.MoniCbuSelectionLayout
import co.com.nornevan.model.bank.AccountState
import co.com.nornevan.reload.R
import co.com.nornevan.reload.ReloadFragmentDirections
import co.com.nornevan.reload.ReloadViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ReloadSelectBankFragment : BankAccountSelectionFragment() {

    /**
     * Koin's sharedViewModel resolves this instance from the hosting activity, so the choices made
     * on each reload screen collect in one object.
     */
    private val reloadViewModel: ReloadViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)?.also {
            it.findViewById<MoniCbuSelectionLayout>(R.id.bankAccountsLayout).apply {
                setTitle(getString(R.string.select_bank_title_reload))
                setSubtitle(getString(R.string.select_bank_subtitle_reload))
            }
            it.findViewById<View>(R.id.btnAddBank).gone()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel.accounts.observe(this) { accounts ->
            if(accounts.isEmpty()) {
                findNavController().navigate(ReloadFragmentDirections.actionSelectBankToAddBank())
            } else {
                bankAccountsLayout.setCbus(accounts, null)
            }
        }
    }

    override fun filteredState(): AccountState = AccountState.Confirmed()

    override fun onBtnContinue() {
        reloadViewModel.apply {
            updateBankId(bankAccountsLayout.radioItem.id.toInt())
            bankName = bankAccountsLayout.radioItem.title
            bankAccount = bankAccountsLayout.radioItem.subtitle
        }

        // Navigation comes after the view model is updated, so the confirmation screen finds the
        // selected bank already in place.
        findNavController().navigate(ReloadFragmentDirections.actionSelectBankToConfirmation())

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (requireActivity() as ReloadActivity).setStep(4)
    }
}
