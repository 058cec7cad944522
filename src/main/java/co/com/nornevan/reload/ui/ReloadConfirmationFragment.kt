/*
 * Builds the reload confirmation screen from the view model shared with the host activity. It
 * inflates the layout, adds label/value rows for operator and number, an optional packet, the
 * amount, the total to pay and the payment date, then shows the installment count and bank
 * details. The confirm button navigates to the signature step, and the loan-details link opens a
 * dialog fragment with the loan figures. Once the activity exists, the host activity is set to
 * step 5.
 */
package co.com.nornevan.reload.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.findNavController

import co.com.nornevan.feature.formatMoneyWithComma
import co.com.nornevan.feature.toHtml
import co.com.nornevan.feature.ui.button.MoniBlueButton
import co.com.nornevan.product.DetailFragment
import co.com.nornevan.product.model.LoanDetail
import co.com.nornevan.reload.ReloadFragmentDirections
import co.com.nornevan.reload.R
import co.com.nornevan.reload.ReloadViewModel

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ReloadConfirmationFragment : Fragment() {

    /**
     * The view model is scoped to the activity, so values set on earlier steps of the flow are
     * read here.
     */
    private val viewModel: ReloadViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_reload_confirmation, container, false)
        view.findViewById<MoniBlueButton>(R.id.btnConfirm).setOnClickListener {
            val directions = ReloadFragmentDirections.actionConfirmationToSignature()
            view.findNavController().navigate(directions)
        }

        val layoutItems = view.findViewById<LinearLayout>(R.id.layoutItems)
        // The first row pairs the operator name, which may be null, with the reload number.
        layoutItems.addView(MoniReloadItem(requireContext(), viewModel.operator?.name, viewModel.reload.number, null, false))
        //reload or package
        var textAmount = getString(R.string.amount_of_reload)
        if (viewModel.reload.recharge_type?.isPacket() == true){
            layoutItems.addView(
                MoniReloadItem(layoutItems.context, getString(R.string.packet), viewModel.getSelectedOfferDescription(), null, false))
            textAmount = getString(R.string.amount_of_package)

        }
        layoutItems.addView(MoniReloadItem(requireContext(), textAmount , viewModel.getAmount().formatMoneyWithComma(), null, false))
        layoutItems.addView(MoniReloadItem(requireContext(), getString(R.string.amount_to_pay), viewModel.getTotalToPay(),
            Color.parseColor("#1cc589"), false))
        layoutItems.addView(MoniReloadItem(requireContext(), getString(R.string.payment_date), viewModel.getDate(), Color.parseColor("#1cc589"), true))

        // Exactly 1 installment picks the singular word and any other count picks the plural, so 3
        // renders with "cuotas".
        view.findViewById<TextView>(R.id.txtPayQuota).text = String.format(getString(R.string.pay_with_credit_in_quota), viewModel.getQuota(), if (viewModel.getQuota() == 1) "cuota" else "cuotas")
        val btnViewLoanDetails = view.findViewById<TextView>(R.id.btnViewLoanDetails)
        // The string is passed through toHtml so its markup, such as an underline, is rendered.
        btnViewLoanDetails.text = getString(R.string.see_loan_details_underline).toHtml()

        btnViewLoanDetails.setOnClickListener {
            // The loan figures are read when the link is clicked, not when the view is built.
            showDetailsDialog(viewModel.getCapital(), viewModel.getInterest(), viewModel.getTotal(), viewModel.getCftna(),
                viewModel.getTna(), viewModel.getTnm(), viewModel.getTea(), viewModel.getTnaUsury())
        }

        view.findViewById<TextView>(R.id.txtBankName).text = viewModel.bankName
        view.findViewById<TextView>(R.id.txtBankAccount).text = viewModel.bankAccount
        return view
    }


    private fun showDetailsDialog(capital: Float?, interest: Float?, total: Float?,  cftna: Float?, tna: Float?, tnm: Float?, tea: Float?, tnaUsury: Float?) {
        requireActivity().supportFragmentManager.apply {
            val fragTransaction = beginTransaction()
            // Any dialog already showing under the same tag is removed in this same transaction,
            // so repeated taps leave one dialog.
            val prev = findFragmentByTag(TAG_DETAILS_FRAGMENT)
            prev?.let {
                fragTransaction.remove(it)
            }
            // The transaction is put on the back stack, so pressing back pops it and closes the
            // dialog.
            fragTransaction.addToBackStack(null)

            DetailFragment.newInstance(LoanDetail(capital, interest, total, cftna, tna, tnm, tea, tnaUsury))
                .show(fragTransaction, TAG_DETAILS_FRAGMENT)
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (requireActivity() as ReloadActivity).setStep(5)

    }

    companion object {
        /**
         * The same tag is used both to look up an existing dialog and to show the new one.
         */
        const val TAG_DETAILS_FRAGMENT = "tag_details_fragment"
    }
}
