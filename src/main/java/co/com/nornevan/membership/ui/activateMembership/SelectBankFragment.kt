/*
 * Lets the user pick the bank account to be debited for the membership, on top of the account list
 * handled by BankAccountSelectionFragment. The observer set up in onCreate reacts to each accounts
 * update. An empty list sends the user to add a bank or to the detail screen. A non-empty list
 * fills the selection layout, and deleting an entry requires confirmation first. On continue, the
 * chosen item's id, title and subtitle are written into the shared MembershipActivateViewModel,
 * then the user moves to confirmation.
 */
package co.com.nornevan.membership.ui.activateMembership

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import co.com.nornevan.bank.select.BankAccountSelectionFragment
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.feature.ui.radio.RadioItem
import co.com.nornevan.feature.ui.selection.DeletionCallback
import co.com.nornevan.feature.ui.selection.MoniCbuSelectionLayout
import co.com.nornevan.membership.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class SelectBankFragment : BankAccountSelectionFragment() {
    /**
     * Koin's sharedViewModel gives the activity-scoped instance, so the bank data stored in
     * onBtnContinue is the same data that later steps, such as SignatureFragment, read.
     */
    private val membershipViewModel: MembershipActivateViewModel by sharedViewModel()
    // Only the first empty account list leads straight to adding a bank
    var isFirstTime = true

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Marks this screen as step 1 of 3. The cast throws if the fragment is hosted by any
        // activity other than ActivateMembershipActivity.
        val activity = (requireActivity() as ActivateMembershipActivity)
        activity.findToolbar().visibility = View.VISIBLE
        activity.setToolbarGradient()
        activity.setSteps(3)
        activity.setCurrentStep(1)
        activity.setVisibleStepper(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Reuses the view inflated by the base class. If that returns null, this returns null too,
        // and the title, subtitle and add-bank listener are never set.
        super.onCreateView(inflater, container, savedInstanceState)?.run {
            findViewById<MoniCbuSelectionLayout>(R.id.bankAccountsLayout).apply {
                setTitle(getString(R.string.select_bank_title))
                setSubtitle(getString(R.string.select_bank_subtitle))
            }

            findViewById<TextView>(R.id.btnAddBank).apply {
                setOnClickListener {
                    findNavController().navigate(ActivateMembershipFragmentDirections.actionSelectBankToAddBank())
                }
            }

            return this
        }

        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.accounts.observe(this, Observer { data ->
            if (data.isEmpty())
                if (isFirstTime) {
                    isFirstTime = false
                    findNavController().navigate(ActivateMembershipFragmentDirections.actionSelectBankToAddBank())
                } else {
                    // Reached when the list becomes empty later, for example after the last
                    // account is deleted, so the user goes to the detail screen instead of
                    // add-bank.
                    findNavController().navigate(ActivateMembershipFragmentDirections.actionSelectBankToDetail())
                }
            else {
                bankAccountsLayout.setCbus(
                    data,
                    object : DeletionCallback {
                        // The delete runs only inside the dialog's confirm action. The item id is
                        // text converted with toInt, so a non-numeric id would throw.
                        override fun onBtnTrashClick(radioItem: RadioItem) {
                            (requireActivity() as MoniActivity).showConfirmationDialog(
                                getString(co.com.nornevan.bank.R.string.are_you_sure_delete_bank),
                                { viewModel.delete(radioItem.id.toInt()) })
                        }
                    })
            }
        })
    }

    override fun onBtnContinue() {
        // Reads the currently selected radio item at click time. Its id must parse as an Int.
        membershipViewModel.updateBankId(bankAccountsLayout.radioItem.id.toInt())
        membershipViewModel.updateBankName(bankAccountsLayout.radioItem.title)
        membershipViewModel.updateBankAccountText(bankAccountsLayout.radioItem.subtitle)
        findNavController().navigate(ActivateMembershipFragmentDirections.actionSelectBankToConfirmation())
    }

}
