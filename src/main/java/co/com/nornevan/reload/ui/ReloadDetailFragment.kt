/*
 * Shows a read-only summary of the pending reload and then sends the user on to bank selection.
 * Every value comes from the activity-shared ReloadViewModel, which earlier steps fill in, and all
 * text is set once in onCreateView. Labels are built from string resources, with money and
 * percentages formatted using commas and singular or plural words chosen by instalment count.
 * onActivityCreated marks the host activity as being on step 3.
 */
package co.com.nornevan.reload.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import co.com.nornevan.feature.formatMoneyWithComma
import co.com.nornevan.feature.formatPercentageWithComma
import co.com.nornevan.feature.toHtml
import co.com.nornevan.feature.ui.button.MoniBlueButton
import co.com.nornevan.reload.R
import co.com.nornevan.reload.ReloadFragmentDirections
import co.com.nornevan.reload.ReloadViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ReloadDetailFragment : Fragment() {

    /**
     * Shared with the activity, so the number and operator chosen on earlier screens are visible
     * here.
     */
    private val viewModel: ReloadViewModel by sharedViewModel()

    private lateinit var txtPayWith: TextView
    private lateinit var txtCompany: TextView
    private lateinit var txtPhoneNumber: TextView
    private lateinit var txtAmount: TextView
    private lateinit var txtPaymentDate: TextView
    private lateinit var txtPayment: TextView
    private lateinit var txtQuotaAmount: TextView
    private lateinit var txtCftnaText: TextView
    private lateinit var txtCftna: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_reload_detail, container, false)

        txtPayWith = view.findViewById(R.id.txtPayWith)
        txtCompany = view.findViewById(R.id.txtCompany)
        txtPhoneNumber = view.findViewById(R.id.txtPhoneNumber)
        txtAmount = view.findViewById(R.id.txtAmount)
        txtPaymentDate = view.findViewById(R.id.txtPaymentDate)
        txtPayment = view.findViewById(R.id.txtPayment)
        txtQuotaAmount = view.findViewById(R.id.txtQuotaAmount)
        txtCftnaText = view.findViewById(R.id.txtCftnaText)
        txtCftna = view.findViewById(R.id.txtCftna)

        view.findViewById<MoniBlueButton>(R.id.btnContinue)
            .setOnClickListener {
                view.findNavController().navigate(ReloadFragmentDirections.actionDetailToSelectBank())
            }

        val pay = getString(R.string.pay_with_credit_in_quota)
        // Picks the singular word for one instalment and the plural otherwise, so a quota of 3
        // gives "cuotas".
        val quota = if (viewModel.getQuota() == 1) "cuota" else "cuotas"
        txtPayWith.text = String.format(pay, viewModel.getQuota(), quota)

        // Operator and reload are nullable, so the safe calls pass null text when either has not
        // been chosen yet.
        txtCompany.text = viewModel.operator?.name
        txtPhoneNumber.text = viewModel.reload?.number
        txtAmount.text = formatMoneyWithComma(viewModel.getAmount())
        // The date is inserted by the resource template and the result goes through toHtml, so the
        // template may carry markup.
        val paymentDate = String.format(getString(R.string.you_pay_at, viewModel.getDate()))
        txtPaymentDate.text = paymentDate.toHtml()
        val payment = if (viewModel.getQuota() == 1) "pago" else "pagos"
        // Yields for example "3 pagos de", with the per-instalment amount shown in the next field.
        txtPayment.text = String.format("%s %s de", viewModel.getQuota(), payment)
        txtQuotaAmount.text = formatMoneyWithComma(viewModel.getQuotaAmount())
        // The TNA and TEA values are formatted with a comma separator and then placed into the
        // tna_description template in that order.
        txtCftnaText.text = String.format(
            getString(R.string.tna_description),
            formatPercentageWithComma(viewModel.getTna()),
            formatPercentageWithComma(viewModel.getTea())
        )
        txtCftna.text = String.format(getString(R.string.cftnaDescription), formatPercentageWithComma(viewModel.getCftna()))

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (requireActivity() as ReloadActivity).setStep(3)
    }
}
