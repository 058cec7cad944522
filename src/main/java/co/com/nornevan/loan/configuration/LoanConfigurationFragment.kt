/*
 * Lets the user choose a loan amount on a slider and an installment count from radio buttons, then
 * copies that choice into the shared LoanViewModel before moving to the next step. onStart
 * requests the options and the membership status. When the loanOptions observer fires, it rebuilds
 * the radio group (init), sets up the slider (configureSeekBar) and renders once through
 * progressChanged. Each slider or group change runs progressChanged again, which refreshes the
 * amount text, the per-button payments, the CFTNA label and the continue button. The button is
 * enabled only when a quota is selected and the membership widget is checked.
 */
package co.com.nornevan.loan.configuration

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.StyleSpan

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.widget.ContentLoadingProgressBar
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import co.com.nornevan.feature.dateWithBar
import co.com.nornevan.feature.formatMoneyWithComma
import co.com.nornevan.feature.formatPercentageWithComma
import co.com.nornevan.feature.getMonthName
import co.com.nornevan.feature.gone
import co.com.nornevan.feature.visible
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.loan.LoanStepperInterface
import co.com.nornevan.loan.LoanViewModel
import co.com.nornevan.loan.R
import co.com.nornevan.loan.configuration.radio.MoniNewRadioButton
import co.com.nornevan.loan.configuration.radio.MoniNewRadioGroup
import co.com.nornevan.membership.ui.MoniMembershipWidget
import co.com.nornevan.model.loan.LoanOptions

import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.KoinComponent

class LoanConfigurationFragment : Fragment(), KoinComponent {

    private lateinit var seekBarAmount: AppCompatSeekBar
    private lateinit var txtAmount: TextView
    private lateinit var lblMin: TextView
    private lateinit var lblMax: TextView
    private lateinit var rgQuotas: MoniNewRadioGroup
    private lateinit var membershipWidget: MoniMembershipWidget
    private lateinit var lblUpdatedAmount: TextView
    private lateinit var lblExpiration: TextView
    private lateinit var lblTna: TextView
    private lateinit var lblCftna: TextView
    private lateinit var scroll: NestedScrollView
    private lateinit var progressBar: ContentLoadingProgressBar
    private lateinit var btnContinue: Button
    private val viewModel: LoanConfigurationViewModel by viewModel()
    private val loanViewModel: LoanViewModel by sharedViewModel()

    /**
     * Holds the same buttons as rgQuotas, in availableInstallments order.
     * resetPaymentValuesInButtons indexes it by installment position, so it must be rebuilt
     * together with the group, as init does.
     */
    private val rbOptions: ArrayList<MoniNewRadioButton> = ArrayList()
    /**
     * Last plan price received. onStart reapplies it to the widget so the amount shows before a
     * new plan emission arrives.
     */
    private var cachedMembershipPrice: Float? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_loan_configuration, container, false)

        seekBarAmount = view.findViewById(R.id.seekBarAmount)
        txtAmount = view.findViewById(R.id.txtAmount)
        lblMin = view.findViewById(R.id.lblMin)
        lblMax = view.findViewById(R.id.lblMax)
        rgQuotas = view.findViewById(R.id.rgQuotas)
        scroll = view.findViewById(R.id.scroll)
        lblUpdatedAmount = view.findViewById(R.id.lblUpdatedAmount)
        lblExpiration = view.findViewById(R.id.lblExpiration)
        lblTna = view.findViewById(R.id.lblTna)
        lblCftna = view.findViewById(R.id.lblCftna)
        progressBar = view.findViewById(R.id.progressBar)

        // The listener reads btnContinue, which is assigned below; this works because the listener
        // only runs after onCreateView returns.
        membershipWidget = view.findViewById<MoniMembershipWidget>(R.id.membershipWidget).run {
            setChangeListener { _, isChecked ->
                btnContinue.isEnabled = rgQuotas.selected != null && isChecked
            }
            this
        }
        // The selection is copied into loanViewModel before navigating, because the following
        // screens read amount, installments and rates from it.
        btnContinue = view.findViewById<Button>(R.id.btnContinue).also {
            it.setOnClickListener {
                updateAmountAndInstallments()
                navigateToAccount()
            }
        }
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel.run {
            // Flags are checked in the order error, loading, success; a state with none of them
            // set leaves the views unchanged.
            state.observe(this@LoanConfigurationFragment) { state ->
                when {
                    state.isError -> {
                        (requireActivity() as MoniActivity).showUnexpectedErrorDialog()
                        scroll.gone()
                        progressBar.hide()
                    }
                    state.isLoading -> {
                        scroll.gone()
                        progressBar.show()
                    }
                    state.isSuccess -> {
                        progressBar.hide()
                        scroll.visible()
                    }
                }
            }
            loanOptions.observe(this@LoanConfigurationFragment) { options ->
                if (options.options.isEmpty()) {
                    // Having no amount options means there is nothing to configure, so the whole
                    // activity is closed.
                    activity?.finish()
                } else {

                    // Takes the first installment of the first installment option of the first
                    // amount. Its second dash-separated field is read as the month number below.
                    val date =
                        options.options.entries.first()
                            .value.entries.first().value.installments.first().expirationDate
                    loanViewModel.let {
                        // Passes the max amount, the membership expiry (or an empty string when it
                        // is null), the TNA and the largest available installment count, which
                        // defaults to 1 when the list is empty.
                        it.updateMembershipDetail(
                            options.max.toFloat(),
                            options.membershipExpiryDate.let { date ->
                                date?.dateWithBar()
                            } ?: "",
                            options.tna.toFloat(),
                            options.availableInstallments.maxOrNull() ?: 1
                        )
                    }
                    SpannableStringBuilder().apply {
                        append(getString(R.string.you_start_paying_in_month))
                            .append(" ")

                        // Arguments are evaluated left to right, so the start is the length before
                        // the month is appended and the end is the length after it. Only the month
                        // name is bold.
                        setSpan(
                            StyleSpan(Typeface.BOLD), length, append(
                                date.split("-")[1].getMonthName().capitalize()
                            ).length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                        )

                        // Copies the builder into an immutable spanned text.
                        lblExpiration.text = SpannedString(this@apply)
                    }

                    getString(R.string.tna_description).run {
                        // The tna_description format takes two arguments in order: TNA first, then
                        // TEA.
                        lblTna.text = String.format(
                            this,
                            options.tna.toFloat().formatPercentageWithComma(),
                            options.tea.toFloat().formatPercentageWithComma()
                        )
                    }
                    // Order matters: init may select a default quota, and configureSeekBar sets
                    // max and progress. progressChanged needs both before it can compute the
                    // amount and payments.
                    init(rgQuotas, options.availableInstallments)
                    configureSeekBar(options)
                    // The listener is registered after the progress is set, so the initial
                    // position is rendered by the explicit progressChanged call below.
                    seekBarAmount.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                        override fun onProgressChanged(
                            seekBar: SeekBar?,
                            position: Int,
                            isTouch: Boolean
                        ) {
                            // Runs for both touch and programmatic changes, because the touch flag
                            // is ignored.
                            progressChanged()
                        }

                        override fun onStartTrackingTouch(seekBar: SeekBar?) {

                        }

                        override fun onStopTrackingTouch(seekBar: SeekBar?) {
                            progressChanged()
                        }
                    })
                    progressChanged()
                }
            }
        }

        // A null membership or one without an id shows the opt-in widget. Otherwise the widget is
        // hidden and the plan's final price, when present, goes to the shared model.
        loanViewModel.hasMembership.observe(this@LoanConfigurationFragment) { membership ->
            if (membership?.id == null) {
                membershipWidget.visible()
            } else {
                membershipWidget.gone()
                membership.finalPrice?.toFloat()?.let { price ->
                    loanViewModel.updateMembershipDetailPrice(price)
                }
            }
            btnContinue.isEnabled = rgQuotas.selected != null && membershipWidget.isChecked
        }

        // A non-null plan sets the widget amount and the shared membership price, and is cached
        // for onStart.
        loanViewModel.activePlan.observe(this@LoanConfigurationFragment) { plan ->
            plan?.let {
                val price = it.finalPrice.toFloat()
                membershipWidget.setAmount(price)
                loanViewModel.updateMembershipDetailPrice(price)
                cachedMembershipPrice = price
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning to this screen reloads the options and re-runs the
        // observer, which rebuilds the buttons.
        viewModel.fetchLoanOptions(loanViewModel.bankAccount)
        loanViewModel.getMembershipStatus()
        cachedMembershipPrice?.let {
            membershipWidget.setAmount(it)
        }
    }

    /**
     * Requires loanOptions to be loaded. The CFTNA label changes only when an option exists for
     * both the current amount and the selected quota; otherwise it keeps its previous text.
     */
    private fun progressChanged() {
        viewModel.loanOptions.value!!.run {
            val newAmount =
                getAmountFromProgress(maxSeekBarAmount = seekBarAmount.max, progress = seekBarAmount.progress)
            txtAmount.text = newAmount.toFloat().formatMoneyWithComma()
            resetPaymentValuesInButtons(newAmount)
            options[newAmount]?.let { option ->
                rgQuotas.selected?.let { radioButton ->
                    option[radioButton.quotas]?.let {
                        getString(R.string.cftnaDescription).run {
                            lblCftna.text = String.format(this, it.cftna.toFloat().formatPercentageWithComma())
                        }
                    }
                }
            }
        }
        btnContinue.isEnabled = rgQuotas.selected != null && membershipWidget.isChecked
    }

    /**
     * Iterates over availableInstallments indices and relies on rbOptions having one button per
     * entry. Nothing changes when the amount has no option map.
     */
    private fun resetPaymentValuesInButtons(amount: Int) {
        viewModel.loanOptions.value!!.let { loanOptions ->
            if (rbOptions.isNotEmpty()) {
                for (i: Int in 0 until loanOptions.availableInstallments.size) {
                    val radio = rbOptions[i]
                    if (loanOptions.options[amount] != null) {
                        val isValueAvailable =
                            loanOptions.options[amount]?.containsKey(radio.quotas)
                                ?: error("option for amount is not available")
                        // A quota not offered at this amount disables its button and keeps the
                        // amount it showed before.
                        radio.setDisabled(!isValueAvailable)
                        if (isValueAvailable) {
                            // The first installment's total is the per-payment value shown on the
                            // button.
                            radio.setAmount(
                                loanOptions.options[amount]?.get(radio.quotas)?.installments?.get(0)?.total
                                    ?: error("option for installments is not available")
                            )
                        }
                        radio.displayTextWithAmount()
                    }
                }
            }
        }
    }

    /**
     * Without a chosen bank account the flow goes to account selection first; otherwise it goes
     * straight to confirmation.
     */
    private fun navigateToAccount() {
        if (loanViewModel.bankAccount == null) {
            findNavController().navigate(LoanConfigurationFragmentDirections.actionLoanConfigurationFragmentToLoanAccountSelectionFragment())
        } else {
            findNavController().navigate(LoanConfigurationFragmentDirections.actionLoanConfigurationFragmentToLoanConfirmationFragment())
        }
    }

    /**
     * Relies on a quota being selected, which the enabled continue button implies. Amount and
     * installments are always saved. Rates and the breakdown are saved only when an option matches
     * the amount and quota.
     */
    private fun updateAmountAndInstallments() {
        viewModel.loanOptions.value!!.run {
            val newAmount =
                getAmountFromProgress(maxSeekBarAmount = seekBarAmount.max, progress = seekBarAmount.progress)
            val selectedInstallment = rgQuotas.selected!!
            loanViewModel.updateAmount(newAmount)
            loanViewModel.updateInstallments(selectedInstallment.quotas)
            val currentOption = options[newAmount]?.get(selectedInstallment.quotas)
            currentOption?.let {
                loanViewModel.run {
                    updateInstallmentAmount(it.installments.first().total)
                    updateInstallmentList(it.installments)
                    updateCftna(it.cftna.toString())
                    viewModel.loanOptions.value?.let { options ->
                        updateTna(options.tna)
                        updateTea(options.tea)
                        updateTnm(options.tnm)
                        updateTnaUsury(options.tnaUsury)
                    }
                    // Total is capital plus interest; for example, capital 1000 and interest 250
                    // give "1250".
                    updateRemainingDetail(
                        capital = it.capital.toString(),
                        interest = it.interest.toString(),
                        total = (it.capital + it.interest).toString(),
                        cftna = it.cftna.toString()
                    )
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (requireActivity() as LoanStepperInterface).setFirstStep()
    }

    /**
     * The caller passes rgQuotas as group, so clearing rgQuotas and adding to group act on the
     * same view.
     */
    private fun init(group: MoniNewRadioGroup, installmentsList: List<Int>) {
        rgQuotas.removeAllViews()
        rbOptions.clear()
        for (installment in installmentsList) {
            MoniNewRadioButton(group.context).run {
                quotas = installment
                group.addView(this)
                rbOptions.add(this)
            }
        }

        // Clicks on the group recompute payments and the CFTNA label for the newly selected quota.
        rgQuotas.setOnClickListener {
            progressChanged()
        }

        // Restores a previously chosen quota. Otherwise it clicks the last button: for
        // installments [3, 6, 12], the 12 button is selected.
        if (loanViewModel.installments != null) {
            rgQuotas.selectByQuota(loanViewModel.installments!!)
        } else {
            runCatching { group.childCount - 1 }.getOrDefault(0).let {
                group.getChildAt(it).performClick()
            }
        }
    }

    /**
     * The slider has one position per entry in options, from 0 to options.size - 1. For example, 5
     * amounts give positions 0..4 and a default at 4. A previously chosen amount is restored
     * through getProgressFromAmount instead.
     */
    private fun configureSeekBar(loanOptions: LoanOptions) {
        with(loanOptions) {
            lblMin.text = min.formatMoneyWithComma()
            lblMax.text = max.formatMoneyWithComma()

            var sliderIndex = options.size - 1
            seekBarAmount.max = sliderIndex
            if (loanViewModel.amount != null) {
                sliderIndex = getProgressFromAmount(loanViewModel.amount!!)
            }
            seekBarAmount.progress = sliderIndex
        }
    }
}
