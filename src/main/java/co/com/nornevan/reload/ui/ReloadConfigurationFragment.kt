/*
 * Lets the user pick one of the view model's amount offers on a seek bar and shows the chosen
 * amount, per-quota amount, rates and payment date for it. The Koin view model is shared with the
 * host activity, so the selected step and offer outlive this screen. onCreate registers the
 * observers, then onActivityCreated requests the offers; when they arrive the seek bar is
 * configured and the texts filled, while the state observer switches between the activity's
 * loading indicator and the scroll content. Continue navigates to the bank step.
 */
package co.com.nornevan.reload.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.findNavController
import co.com.nornevan.feature.formatMoneyWithComma
import co.com.nornevan.feature.formatPercentageWithComma
import co.com.nornevan.feature.gone
import co.com.nornevan.feature.toHtml
import co.com.nornevan.feature.visible
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.feature.model.DataState
import co.com.nornevan.feature.ui.button.MoniBlueButton
import co.com.nornevan.reload.R
import co.com.nornevan.reload.ReloadFragmentDirections
import co.com.nornevan.reload.ReloadViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ReloadConfigurationFragment : Fragment() {

    /**
     * Scoped to the activity, so the next fragment reads the offer selected here.
     */
    internal val viewModel: ReloadViewModel by sharedViewModel()
    private lateinit var scroll: NestedScrollView
    internal lateinit var seekBarAmount: AppCompatSeekBar
    private lateinit var txtAmount: TextView
    private lateinit var lblMin: TextView
    private lateinit var lblMax: TextView
    internal lateinit var txtPaymentDate: TextView
    internal lateinit var txtPayment: TextView
    private lateinit var txtQuotaAmount: TextView
    internal lateinit var txtCftnaText: TextView
    private lateinit var txtCftna: TextView
    internal lateinit var txtPayQuota: TextView
    private lateinit var btnContinue: MoniBlueButton

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_reload_configuration, container, false)

        scroll = view.findViewById(R.id.scroll)
        seekBarAmount = view.findViewById(R.id.seekBarAmount)
        txtAmount = view.findViewById(R.id.txtAmount)
        lblMin = view.findViewById(R.id.lblMin)
        lblMax = view.findViewById(R.id.lblMax)
        txtPaymentDate = view.findViewById(R.id.txtPaymentDate)
        txtPayment = view.findViewById(R.id.txtPayment)
        txtQuotaAmount = view.findViewById(R.id.txtQuotaAmount)
        txtCftnaText = view.findViewById(R.id.txtCftnaText)
        txtCftna = view.findViewById(R.id.txtCftna)
        txtPayQuota = view.findViewById(R.id.txtPayQuota)
        btnContinue = view.findViewById(R.id.btnContinue)

        btnContinue.setOnClickListener {
            view.findNavController().navigate(ReloadFragmentDirections.actionConfigurationToBank())
        }

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (requireActivity() as ReloadActivity).setStep(3)
        // Runs after onCreate, so both observers are already registered when the offers or state
        // are published.
        viewModel.getAmountsOffers()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel.state.run {
            observe(this@ReloadConfigurationFragment, Observer<DataState> { state ->
                when {
                    state.isError -> {
                        (requireActivity() as MoniActivity).showUnexpectedErrorDialog()
                        (requireActivity() as ReloadActivity).hideLoading()
                        scroll.gone()
                    }
                    state.isLoading -> {
                        (requireActivity() as ReloadActivity).showLoading()
                        scroll.gone()
                    }
                    state.isSuccess -> {
                        scroll.visible()
                        (requireActivity() as ReloadActivity).hideLoading()
                    }
                }
            })
        }

        viewModel.amounts.run {
            observe(this@ReloadConfigurationFragment, Observer { data ->
                val min = data.options?.first()!!.amount!!.toFloat()
                val max = data.options?.last()!!.amount!!.toFloat()

                // One seek bar tick per option, so the progress is an index into the options.
                configureSeekBar(min, max, data.options!!.size)

                // A new listener replaces the old one on every amounts emission.
                seekBarAmount.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                        progressChanged()
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar?) {
                        progressChanged()

                    }
                })

                // configureSeekBar set the progress before the listener existed, so this call
                // fills the texts for the starting position.
                progressChanged()

                val payDate = String.format(getString(R.string.you_pay_at, viewModel.getDate()))
                txtPaymentDate.text = payDate.toHtml()
                txtCftnaText.text = String.format(
                    getString(R.string.tna_description),
                    viewModel.getTna().formatPercentageWithComma(),
                    viewModel.getTea().formatPercentageWithComma()
                )
                // Uses the singular "pago" only when there is exactly one quota; for 3 the text is
                // "3 pagos de".
                txtPayment.text = String.format(
                    "%s %s de", viewModel.getQuota(),
                    if (viewModel.getQuota() == 1) "pago" else "pagos"
                )
                txtPayQuota.text = String.format(
                    getString(R.string.pay_with_credit_in_quota), viewModel.getQuota(),
                    if (viewModel.getQuota() == 1) "cuota" else "cuotas"
                )

            })
        }
    }

    // Starts at the previously selected step, or at the highest amount if none was selected
    internal fun configureSeekBar(min: Float, max: Float, size: Int) {
        // The lblMin and lblMax labels only show the range; the seek bar itself counts option
        // indexes, not money.
        lblMin.text = min.formatMoneyWithComma()
        lblMax.text = max.formatMoneyWithComma()
        // Five options give a range of 0 to 4, one step per option.
        seekBarAmount.max = (size - 1)
        // A negative selectedStep means nothing has been chosen yet.
        seekBarAmount.progress =
            if (viewModel.selectedStep >= 0) viewModel.selectedStep else seekBarAmount.max
    }

    internal fun progressChanged() {
        // Must run first, because the getters below read the offer it selects.
        viewModel.setSelectedOffer(seekBarAmount.progress)
        txtAmount.text = viewModel.getAmount().formatMoneyWithComma()
        txtQuotaAmount.text = viewModel.getQuotaAmount().formatMoneyWithComma()
        // The rate text is re-read on every change, since each offer can carry a different rate.
        txtCftna.text = String.format(
            getString(R.string.cftnaDescription),
                viewModel.getCftna().formatPercentageWithComma())

    }

}
