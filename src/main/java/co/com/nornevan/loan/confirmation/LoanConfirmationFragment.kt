/*
 * Builds the loan confirmation screen from the activity-shared LoanViewModel. It fills in the
 * amount, bank, repayment text and a horizontal list of installments, then wires the buttons.
 * Confirm navigates to the signature screen through LoanConfirmationFragmentDirections. The two
 * details buttons open dialog fragments on the activity's fragment manager, and each new dialog
 * replaces any earlier one with the same tag. When no membership is active, a membership widget
 * shows its price and date and opens its own details dialog. onActivityCreated marks the third
 * step on the host activity, which must implement LoanStepperInterface.
 */
package co.com.nornevan.loan.confirmation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.com.nornevan.feature.formatMoneyWithComma
import co.com.nornevan.feature.formatWithComma
import co.com.nornevan.feature.gone
import co.com.nornevan.feature.toHtml
import co.com.nornevan.feature.visible
import co.com.nornevan.loan.LoanDetailInformation
import co.com.nornevan.loan.LoanStepperInterface
import co.com.nornevan.loan.LoanViewModel
import co.com.nornevan.loan.MembershipDetail
import co.com.nornevan.loan.R
import co.com.nornevan.membership.ui.DetailFragment
import co.com.nornevan.membership.ui.MoniYourMembershipWidget
import co.com.nornevan.product.model.LoanDetail
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.KoinComponent

class LoanConfirmationFragment : Fragment(), KoinComponent {

    /**
     * These tags let each dialog method find the instance it showed earlier and remove it before
     * showing a new one.
     */
    companion object {
        const val TAG_DETAILS_FRAGMENT = "tag_details_fragment"
        const val TAG_MEMBERSHIP_DETAILS_FRAGMENT = "tag_membership_details_fragment"
    }

    /**
     * getSharedViewModel scopes the view model to the activity, so this screen reads values set by
     * earlier loan steps; lazy delays resolution until onCreateView first uses it.
     */
    private val loanViewModel by lazy {
        getSharedViewModel<LoanViewModel>()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_loan_confirmation, container, false)
        view.findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            view.findNavController().navigate(LoanConfirmationFragmentDirections.actionLoanConfirmationFragmentToSignatureFragment())
        }

        val detailInformation = loanViewModel.getDetailInformation()
        view.findViewById<TextView>(R.id.lblAmount).text = detailInformation.amount?.toFloat().formatMoneyWithComma()
        view.findViewById<TextView>(R.id.txtBankName).text = detailInformation.bankName
        view.findViewById<TextView>(R.id.txtBankAccount).text = detailInformation.bankAccountText
        view.findViewById<TextView>(R.id.lblBankAccount).text =
                getString(R.string.in_your_account_of).format(detailInformation.bankName).toHtml()
        // installments is force-unwrapped, so it must be set in the view model before this view is
        // created or a NullPointerException is thrown. With 3 installments the text is formatted
        // with 3 and "cuotas"; with 1 or fewer it always uses "1" and "cuota".
        view.findViewById<TextView>(R.id.lblYouGiveBack).text =
                (if (loanViewModel.installments!! > 1)
                    getString(R.string.you_return_it_in).format(loanViewModel.installments, "cuotas")
                else getString(R.string.you_return_it_in).format("1", "cuota"))
                        .toHtml()
        view.findViewById<TextView>(R.id.lblQuotaAmount).text =
                detailInformation.installmentAmount?.formatMoneyWithComma()
        // recycler view
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        // setHasFixedSize tells RecyclerView that adapter content changes do not change its own
        // size; the adapter gets the installment list once and is not updated afterwards.
        with(recyclerView) {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
            adapter = LoanConfirmationInstallmentAdapter(detailInformation.installments)
        }

        view.findViewById<TextView>(R.id.btnDetails).setOnClickListener {
            showDetailsDialog(detailInformation)
        }

        val moniYourMembershipWidget = view.findViewById<MoniYourMembershipWidget>(R.id.moniYourMembershipWidget)
        // The membership offer appears only when the user has no active membership; otherwise the
        // widget is removed from the layout with gone().
        if (!loanViewModel.hasMembershipActive()) {
            val membershipDetail = loanViewModel.membershipInformation
            with(moniYourMembershipWidget) {
                setAmount(membershipDetail.price)
                setDate(membershipDetail.expirationDate)
                visible()
                setDetailsListener {
                    showMembershipDetailsDialog(membershipDetail)
                }
            }
        } else {
            moniYourMembershipWidget.gone()
        }
        return view
    }

    internal fun showMembershipDetailsDialog(membershipDetail: MembershipDetail) {
        val fragmentManager = requireActivity().supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // The old dialog is removed in the same transaction that shows the new one, so a repeated
        // tap does not stack two copies.
        val prevDialog = fragmentManager.findFragmentByTag(TAG_MEMBERSHIP_DETAILS_FRAGMENT)
        if (prevDialog != null) {
            transaction.remove(prevDialog)
        }

        // Adding the transaction to the back stack lets Back undo it and dismiss the dialog.
        transaction.addToBackStack(null)

        // The first line is formatted with the maximum amount, the tna rate with a comma, the
        // maximum installments and a matching word: a value of 1 gives "cuota", any other value
        // gives "cuotas".
        val detail = listOf(
                getString(R.string.you_access_to_your_loans).format(
                        membershipDetail.maxAmount.formatMoneyWithComma(),
                        membershipDetail.tna.toString().formatWithComma(),
                        membershipDetail.maxInstallments,
                        if (membershipDetail.maxInstallments == 1) "cuota" else "cuotas"
                ),
                getString(R.string.first_installment_on).format(membershipDetail.expirationDate),
                getString(R.string.you_pay_very_simply_with_automatic_debit),
                getString(R.string.you_can_cancel_it_anytime)
        )

        // Converts the loan module's MembershipDetail into the membership module's model, which
        // takes an already formatted price plus the text lines.
        val financialDialog = DetailFragment.newInstance(
                co.com.nornevan.membership.model.MembershipDetail(
                        membershipDetail.price.formatMoneyWithComma(),
                        detail
                )
        )
        financialDialog.show(transaction, TAG_MEMBERSHIP_DETAILS_FRAGMENT)
    }

    internal fun showDetailsDialog(detailInformation: LoanDetailInformation) {
        val fragmentManager = requireActivity().supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        val prevDialog = fragmentManager.findFragmentByTag(TAG_DETAILS_FRAGMENT)
        if (prevDialog != null) {
            transaction.remove(prevDialog)
        }

        transaction.addToBackStack(null)

        // LoanDetail is built positionally from Float conversions, so the argument order must
        // match its constructor.
        val dialogFragment = co.com.nornevan.product.DetailFragment.newInstance(
                LoanDetail(
                            detailInformation.capital.toFloat(),
                            detailInformation.interest.toFloat(),
                            detailInformation.total.toFloat(),
                            detailInformation.cftna.toFloat(),
                            detailInformation.tna.toFloat(),
                            detailInformation.tnm.toFloat(),
                            detailInformation.tea.toFloat(),
                            detailInformation.tnaUsury.toFloat()
                ))
        dialogFragment.show(transaction, TAG_DETAILS_FRAGMENT)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (requireActivity() as LoanStepperInterface).setThirdStep()
    }

}
