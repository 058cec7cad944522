/*
 * Shows a read-only detail screen for one loan Product passed in through the fragment arguments.
 * newInstance stores the product in the arguments bundle and onCreate reads it back. onCreateView
 * then binds every view and calls setUpView, which fills the labels, shows or hides the bank and
 * accreditation sections, lists the installments horizontally, and opens a details dialog on tap.
 * The product must be set in onCreate before onCreateView runs setUpView, or the lateinit access
 * throws.
 */
package co.com.nornevan.main.dashboard.ui.history.detail.loan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.com.nornevan.feature.dateWithBar
import co.com.nornevan.feature.dayOfWeek
import co.com.nornevan.feature.formatMoneyWithComma
import co.com.nornevan.feature.gone
import co.com.nornevan.feature.visible
import co.com.nornevan.main.R
import co.com.nornevan.main.dashboard.ui.history.ProductLoanDetailFragment
import co.com.nornevan.main.dashboard.ui.history.detail.HistoryDetailInstallmentAdapter
import co.com.nornevan.model.history.Product
import co.com.nornevan.model.history.ProductState
import com.google.android.material.card.MaterialCardView

class LoanHistoryDetailFragment : Fragment() {

    /**
     * Set only in onCreate from the arguments, so it is restored from the same bundle when the
     * fragment is recreated.
     */
    private lateinit var product: Product

    private lateinit var scroll: NestedScrollView
    private lateinit var lblText1: TextView
    private lateinit var lblText2: TextView
    private lateinit var lblDate: TextView
    private lateinit var lblAmount: TextView
    private lateinit var lblBank: TextView
    private lateinit var lblInstallments: TextView
    private lateinit var lblAccreditation: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutLoanDetails: RelativeLayout
    private lateinit var cardAccreditation: MaterialCardView

    companion object {
        private const val ARG_PRODUCT = "arg_product"

        @JvmStatic
        fun newInstance(product: Product) =
            LoanHistoryDetailFragment().apply {
                arguments = Bundle().apply {
                    // putSerializable requires Product to be Serializable, and the bundle keeps
                    // the product across fragment recreation.
                    putSerializable(ARG_PRODUCT, product)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment built without newInstance has no arguments, so requireArguments throws
        // IllegalStateException.
        product = requireArguments().getSerializable(ARG_PRODUCT) as Product
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_loan_history_detail, container, false)

        scroll = view.findViewById(R.id.scroll)
        lblText1 = view.findViewById(R.id.lblText1)
        lblText2 = view.findViewById(R.id.lblText2)
        lblDate = view.findViewById(R.id.lblDate)
        lblAmount = view.findViewById(R.id.lblAmount)
        lblBank = view.findViewById(R.id.lblBank)
        lblInstallments = view.findViewById(R.id.lblInstallments)
        lblAccreditation = view.findViewById(R.id.lblAccreditation)
        recyclerView = view.findViewById(R.id.recyclerView)
        layoutLoanDetails = view.findViewById(R.id.layoutLoanDetails)
        cardAccreditation = view.findViewById(R.id.cardAccreditation)

        // Runs after all findViewById calls because setUpView writes to the lateinit view fields.
        setUpView(product)

        return view
    }

    private fun setUpView(product: Product) {
        lblText1.text = product.state.toString()
        // Picks singular or plural text, for example 3 gives "En 3 cuotas" and 1 gives "En 1
        // cuota"; 0 also takes the singular form.
        lblText2.text = if (product.installments > 1) "En ${product.installments} cuotas" else "En ${product.installments} cuota"
        lblDate.text = "el ${dayOfWeek(product.date)} ${dateWithBar(product.date)}"
        lblAmount.text = formatMoneyWithComma(product.amount)

        // The elvis branch hides the bank label when bankAccount or its bank is null.
        product.bankAccount?.bank?.run {
            lblBank.text = "${getString(R.string.to_deposit_in_bank)} $name"
            lblBank.visible()
        } ?: kotlin.run {
            lblBank.gone()
        }

        val installmentQuantity = if (product.installments > 1) "En ${product.installments} cuotas"
        else "En ${product.installments} cuota"
        // A null or empty installment set passes null to formatMoneyWithComma.
        val installmentValue = "${formatMoneyWithComma(product.installmentSet?.firstOrNull()?.total)}"

        lblInstallments.text = "$installmentQuantity de $installmentValue"

        // Only the Approved and Initial states show the disbursement date card; every other state
        // hides it.
        if (product.state is ProductState.Approved || product.state is ProductState.Initial) {
            lblAccreditation.text =
                "${getString(R.string.your_money_will_be_disbursed_on)} ${dateWithBar(product.accreditationDate)}"
            cardAccreditation.visible()
        } else {
            cardAccreditation.gone()
        }

        recyclerView.layoutManager = LinearLayoutManager(
            requireContext(),
            LinearLayoutManager.HORIZONTAL,
            false
        )
        // The item count can change without changing the RecyclerView's own size, which lets it
        // skip re-measuring.
        recyclerView.setHasFixedSize(true)

        // Installments are shown in a copy sorted by number, so input order does not matter; with
        // a null set no adapter is attached and the list stays empty.
        product.installmentSet?.run {
            recyclerView.adapter =
                HistoryDetailInstallmentAdapter(this.sortedBy { it.number })
        }

        layoutLoanDetails.setOnClickListener {
            val ft = requireActivity().supportFragmentManager.beginTransaction()
            // Removes any dialog already shown under the "dialog" tag so that repeated taps do not
            // stack copies.
            val prev = requireActivity().supportFragmentManager.findFragmentByTag("dialog")
            if (prev != null) {
                ft.remove(prev)
            }
            // Because the transaction is on the back stack, pressing back pops it and dismisses
            // the dialog.
            ft.addToBackStack(null)

            // show adds the dialog to the transaction and commits it.
            ProductLoanDetailFragment.newInstance(product).show(ft, "dialog")

        }

        layoutLoanDetails.visible()

    }

}
