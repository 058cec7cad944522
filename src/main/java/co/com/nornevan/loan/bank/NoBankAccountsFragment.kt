/*
 * Shows the screen for a user with no bank account. It inflates the layout, sets an HTML-formatted
 * title and a subtitle chosen by whether the shared loan view model has a plan, and wires the
 * add-bank button to navigate onward with finishActivity set to false.
 */
package co.com.nornevan.loan.bank

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import co.com.nornevan.feature.toHtml
import co.com.nornevan.feature.ui.textview.MoniSubtitleTextView
import co.com.nornevan.feature.ui.textview.MoniTitleTextView
import co.com.nornevan.loan.LoanViewModel
import co.com.nornevan.loan.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class NoBankAccountsFragment : Fragment() {
    /**
     * Scoped to the hosting activity, so getPlan below sees the plan set by other screens of the
     * same flow.
     */
    private val loanViewModel by sharedViewModel<LoanViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_no_bank_accounts, container, false).apply {
            findViewById<MoniTitleTextView>(R.id.lblTitle).text =
                toHtml(getString(R.string.add_your_bank_account))
            findViewById<Button>(R.id.btnAddBank).setOnClickListener {
                val direction = NoBankAccountsFragmentDirections.actionNoBankAccountsFragmentToAddBankAccountFragment(
                    finishActivity = false
                )
                findNavController().navigate(direction)
            }
            // The subtitle is chosen once, when the view is created. A plan set later does not
            // change it until the view is recreated.
            findViewById<MoniSubtitleTextView>(R.id.lblSubtitle).text =
                if (loanViewModel.getPlan() == null) getString(R.string.from_this_account_i_will_debit_your_loan_automatically)
                else getString(R.string.from_this_account_i_will_debit_automatically)
        }
        return view
    }
}
