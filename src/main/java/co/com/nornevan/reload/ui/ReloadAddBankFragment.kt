/*
 * Reuses the generic add-bank-account screen inside the reload flow, swapping in reload wording
 * and marking stepper step 4. When the base class reports a newly added account, it stores the id,
 * bank name and account text in the activity-scoped view model and navigates to confirmation.
 */
package co.com.nornevan.reload.ui

import android.os.Bundle
import androidx.navigation.fragment.findNavController
import co.com.nornevan.bank.add.AddBankAccountFragment
import co.com.nornevan.model.profile.BankAccount
import co.com.nornevan.reload.R
import co.com.nornevan.reload.ReloadFragmentDirections
import co.com.nornevan.reload.ReloadViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ReloadAddBankFragment : AddBankAccountFragment() {

    private val reloadViewModel: ReloadViewModel by sharedViewModel()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The texts are set after super so they replace the base screen's labels; the cast to
        // ReloadActivity below fails if the fragment is hosted by another activity.
        lblTitle.text = getString(R.string.insert_bank_account_title)
        lblSubtitle.text = getString(R.string.insert_bank_account_subtitle)
        btnAdd.text = getString(R.string.continue_label)
        (requireActivity() as ReloadActivity).setStep(4)
    }

    override fun onBankHasBeenAdded(added: BankAccount) {
        reloadViewModel.updateBankId(added.id)
        // A missing bank gives an empty name; the account text is the localized prefix, a space,
        // then last4.
        reloadViewModel.bankName = added.bank?.name ?: ""
        reloadViewModel.bankAccount = "${getString(R.string.account_number_finished_in)} ${added.last4}"
        findNavController().navigate(ReloadFragmentDirections.actionAddBankToConfirmation())
    }

}
