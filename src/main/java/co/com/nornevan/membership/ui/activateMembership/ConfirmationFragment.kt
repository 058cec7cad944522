/*
 * Shows the summary screen before signing. It lists the chosen plan's price and expiry date, the
 * selected bank's logo and name, and the last four characters of the account, plus a link to the
 * terms. Data comes from the view model shared with the activity and earlier fragments, so earlier
 * steps must have filled it in. The activate button moves on to the signature step, and the
 * toolbar and stepper are set to step 2 of 3 once the activity is created.
 */
package co.com.nornevan.membership.ui.activateMembership

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import co.com.nornevan.bank.Bank
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.feature.dateWithBar
import co.com.nornevan.feature.formatMoneyWithComma
import co.com.nornevan.feature.toHtml
import co.com.nornevan.feature.ui.button.MoniRoundButton
import co.com.nornevan.membership.R
import co.com.nornevan.terms.display.TermsActivity
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.KoinComponent

class ConfirmationFragment : Fragment(), KoinComponent {
    /**
     * Scoped to the activity, so it holds the plan, loan options and bank choice set by earlier
     * screens.
     */
    private val viewModel: MembershipActivateViewModel by sharedViewModel()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        with(requireActivity() as ActivateMembershipActivity) {
            findToolbar().visibility = View.VISIBLE
            setToolbarGradient()

            setSteps(3)
            setCurrentStep(2)
            setVisibleStepper(true)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_activate_membership_confirm, container, false)

        val btnActivateMembership: MoniRoundButton = view.findViewById(R.id.btnActivateMembership)
        btnActivateMembership.setOnClickListener {
            findNavController().navigate(ActivateMembershipFragmentDirections.actionConfirmationToSignature())
        }

        // Without a plan the screen cannot be filled, so an error dialog is shown and the activity
        // finishes; the view is still returned, unpopulated except for the button listener.
        if (viewModel.plan.value == null) {
            (requireActivity() as MoniActivity).showUnexpectedErrorDialogAndFinish()
        } else {
            val amount: TextView = view.findViewById(R.id.lblAmount)
            amount.text = formatMoneyWithComma(viewModel.plan.value!!.finalPrice)

            val lblDate: TextView = view.findViewById(R.id.lblDate)
            lblDate.text = viewModel.loanOptions.value!!.membershipExpiryDate?.dateWithBar()

            val btnTyC: TextView = view.findViewById(R.id.btnTyC)
            btnTyC.text = getString(R.string.terms_and_conditions_underline).toHtml()
            btnTyC.setOnClickListener { startActivity(Intent(requireContext(), TermsActivity::class.java)) }

            val imgLogo: ImageView = view.findViewById(R.id.imgLogoBank)
            imgLogo.setImageDrawable(Bank.getLogoDrawable(view.context, viewModel.bankId))

            val txtBank: TextView = view.findViewById(R.id.txtBankName)
            txtBank.text = viewModel.bankName

            val txtCuenta: TextView = view.findViewById(R.id.txtCbu)
            // takeLast(4) keeps only the tail, e.g. "0123456789" shows as "... 6789"; shorter text
            // is shown whole.
            txtCuenta.text = "${getString(R.string.account_number_finished_in)} ${viewModel.bankAccountText?.takeLast(4)}"
        }

        return view
    }
}
