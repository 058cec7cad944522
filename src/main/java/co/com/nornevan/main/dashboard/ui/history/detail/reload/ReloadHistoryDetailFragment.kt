/*
 * Shows the detail screen for one past reload bought on credit. newInstance stores the Reload in
 * the fragment arguments, and onCreate reads it back. onCreateView then fills the header labels, a
 * stacked list of MoniReloadItem rows and the bank card from it. Tapping the loan-details area
 * opens ProductLoanDetailFragment as a dialog, passing it the loan's figures already formatted as
 * text.
 */
package co.com.nornevan.main.dashboard.ui.history.detail.reload

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import co.com.nornevan.feature.capitalizeWords
import co.com.nornevan.feature.dateWithBar
import co.com.nornevan.feature.formatMoneyWithComma
import co.com.nornevan.feature.formatPercentageWithComma
import co.com.nornevan.feature.visible
import co.com.nornevan.main.R
import co.com.nornevan.main.dashboard.ui.history.ProductLoanDetailFragment
import co.com.nornevan.model.reload.Reload
import co.com.nornevan.reload.ui.MoniReloadItem

class ReloadHistoryDetailFragment : Fragment() {
    private lateinit var lblText1: TextView
    private lateinit var lblText2: TextView
    private lateinit var layoutItems: LinearLayout
    private lateinit var lblTitleAction: TextView
    private lateinit var reload: Reload
    private lateinit var lblBankTitle: TextView
    private lateinit var layoutBank: ConstraintLayout
    private lateinit var imgBank: ImageView
    private lateinit var txtBankName: TextView
    private lateinit var txtBankAccount: TextView
    private lateinit var layoutLoanDetails: RelativeLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read here so that every binding in onCreateView can use it. The fragment must be built
        // through newInstance, because a missing argument makes this non-null cast throw.
        reload = arguments?.getSerializable(ARG_RELOAD) as Reload
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(
            R.layout.fragment_reload_history_detail, container, false
        )

        lblText1 = view.findViewById(R.id.lblText1)
        lblText1.text = "${capitalizeWords(reload.provider)}\n${reload.number}"

        lblText2 = view.findViewById(R.id.lblText2)
        // The plural suffix is chosen from the count: 1 gives "1 pago" and 3 gives "3 pagos". Zero
        // or a negative count keeps the singular form.
        lblText2.text = "Crédito en ${reload.installments} pago${if (reload.installments > 1) "s" else ""}"

        lblTitleAction = view.findViewById(R.id.lblTitleAction)
        // The same isPacket check picks this title and decides below whether the packet row is
        // added, so the two always agree.
        lblTitleAction.text = if (reload.type.isPacket())
            lblTitleAction.context.getString(R.string.you_reloaded_a_pack)
        else
            lblTitleAction.context.getString(R.string.you_reloaded_a_fixed_amount)

        layoutItems = view.findViewById(R.id.layoutItems)
        // Rows are appended in call order, so the order of these addView calls is the on-screen
        // order: provider and number, the optional packet, the reload amount, the amount to pay,
        // then the payment date.
        layoutItems.addView(
            MoniReloadItem(
                requireContext(),
                capitalizeWords(reload.provider),
                reload.number
            )
        )
        if (reload.type.isPacket()) {
            layoutItems.addView(
                MoniReloadItem(
                    requireContext(),
                    layoutItems.context.getString(R.string.packet),
                    reload.packetDescription
                )
            )
        }
        layoutItems.addView(
            MoniReloadItem(
                requireContext(),
                layoutItems.context.getString(R.string.reload_amount),
                formatMoneyWithComma(reload.amount)
            )
        )
        // Only the amount to pay and payment date rows take the green color, marking what the user
        // still owes and when. The payment date row also passes an extra true argument.
        layoutItems.addView(
            MoniReloadItem(
                requireContext(),
                getString(R.string.amount_to_pay),
                formatMoneyWithComma(reload.total),
                ContextCompat.getColor(requireContext(), R.color.greenReload)
            )
        )
        layoutItems.addView(
            MoniReloadItem(
                requireContext(),
                getString(R.string.payment_date),
                dateWithBar(reload.expirationDate),
                ContextCompat.getColor(requireContext(), R.color.greenReload),
                true
            )
        )

        lblBankTitle = view.findViewById(R.id.lblBankTitle)
        layoutBank = view.findViewById(R.id.layoutBank)
        imgBank = view.findViewById(R.id.imgBank)
        txtBankName = view.findViewById(R.id.txtBankName)
        txtBankName.text = reload.bankName
        txtBankAccount = view.findViewById(R.id.txtBankAccount)
        // getString fills the resource's placeholder with bankLast4 before the text reaches the
        // label.
        txtBankAccount.text = String.format(getString(R.string.bank_account_ended_in, reload.bankLast4))

        layoutLoanDetails = view.findViewById(R.id.layoutLoanDetails)
        // On each tap, any fragment tagged "dialog" is removed in the same transaction before the
        // new dialog is shown under that tag. This keeps a second tap from stacking another copy.
        // addToBackStack lets Back reverse the transaction.
        layoutLoanDetails.setOnClickListener {
            val ft = requireActivity().supportFragmentManager.beginTransaction()
            val prev = requireActivity().supportFragmentManager.findFragmentByTag(
                "dialog"
            )
            if (prev != null) {
                ft.remove(prev)
            }
            ft.addToBackStack(null)
            // Every amount and rate is turned into display text here, so the dialog only receives
            // strings plus a loanId converted to Int.
            val detailModel = ProductLoanDetailFragment.DetailModel(
                date = dateWithBar(reload.expirationDate),
                capital = formatMoneyWithComma(reload.capital),
                interest = formatMoneyWithComma(reload.interest),
                total = formatMoneyWithComma(reload.total),
                cftna = formatPercentageWithComma(reload.cftna),
                tna = formatPercentageWithComma(reload.tna),
                tnm = formatPercentageWithComma(reload.tnm),
                tea = formatPercentageWithComma(reload.tea),
                tnaUsury = formatPercentageWithComma(reload.tnaUsury),
                tnaMoratory = formatPercentageWithComma(reload.tnaMoratory),
                loanId = reload.loanId.toInt()
            )
            val dialog = ProductLoanDetailFragment.newInstance(detailModel)
            // show commits the transaction built above, including the removal and the back-stack
            // entry.
            dialog.show(ft, "dialog")
        }
        // The loan-details link is made visible for every reload, with no condition.
        layoutLoanDetails.visible()

        return view
    }

    companion object {

        /**
         * The key that ties the value written in newInstance to the one read in onCreate.
         */
        private const val ARG_RELOAD = "arg_reload"

        @JvmStatic
        fun newInstance(reload: Reload) = ReloadHistoryDetailFragment().apply {
            arguments = Bundle().apply {
                // Storing the Reload in arguments rather than a field lets it survive the fragment
                // being recreated. putSerializable requires Reload to be Serializable.
                putSerializable(ARG_RELOAD, reload)
            }
        }
    }
}
