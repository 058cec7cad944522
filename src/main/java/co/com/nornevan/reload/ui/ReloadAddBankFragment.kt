package co.com.nornevan.reload.ui

import android.os.Bundle
import androidx.navigation.fragment.findNavController
import co.com.nornevan.bank.add.AddBankAccountFragment
import co.com.nornevan.model.profile.BankAccount
import co.com.nornevan.reload.R
import co.com.nornevan.reload.ReloadFragmentDirections

class ReloadAddBankFragment : AddBankAccountFragment() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        lblTitle.text = getString(R.string.insert_bank_account_title)
        lblSubtitle.text = getString(R.string.insert_bank_account_subtitle)
        btnAdd.text = getString(R.string.continue_label)
        (requireActivity() as ReloadActivity).setStep(4)
    }

    override fun onBankHasBeenAdded(added: BankAccount) {
        findNavController().navigate(ReloadFragmentDirections.actionAddBankToConfirmation())
    }

}
