/*
 * Reuses the generic add-bank-account screen as step one of the three-step activation flow: once
 * the activity exists it retitles the labels and button, and it shows the gradient toolbar and
 * stepper. When an account is added it returns to bank selection.
 */
package co.com.nornevan.membership.ui.activateMembership

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.findNavController
import co.com.nornevan.bank.add.AddBankAccountFragment
import co.com.nornevan.membership.R
import co.com.nornevan.model.profile.BankAccount

class AddBankFragment : AddBankAccountFragment() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        lblTitle.text = getString(R.string.insert_bank_account_title)
        lblSubtitle.text = getString(R.string.insert_bank_account_subtitle)

        btnAdd.text = getString(R.string.continue_label)
        with(requireActivity() as ActivateMembershipActivity) {
            findToolbar().visibility = View.VISIBLE
            setToolbarGradient()

            setSteps(3)
            setCurrentStep(1)
            setVisibleStepper(true)
        }
    }

    /**
     * The added account is ignored here; the flow just goes back to the selection list.
     */
    override fun onBankHasBeenAdded(added: BankAccount) {
        findNavController().navigate(ActivateMembershipFragmentDirections.actionAddBankToSelectBank())
    }

}
