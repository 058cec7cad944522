/*
 * Runs the loan request flow: each start without loaded data asks the view model for the user's
 * product compliance, and the result opens a validations screen, shows a limit message and closes,
 * or calls visible() on the stepper and fragment area so the loan can be configured. Observers
 * registered in onCreate drive the rest. A loading state toggles the progress bar, an error ends
 * the screen through a dialog, a finished product routes to a state or success screen, and an
 * onboarding flag shows a dialog. The stepper callbacks set flags on three step views and redraw
 * them. The validations screen reports back through onActivityResult.
 */
package co.com.nornevan.loan

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.feature.ui.state.ProductStateActivity
import co.com.nornevan.feature.ui.state.ProductSuccessActivity
import co.com.nornevan.feature.visible
import co.com.nornevan.loan.configuration.stepper.MoniNewSimpleStep
import co.com.nornevan.loan.onboard.LoanOnBoardDialog
import co.com.nornevan.model.history.Product
import co.com.nornevan.model.history.ProductState
import co.com.nornevan.model.loan.LoanProductCompliance
import co.com.nornevan.validation.ValidationsActivity
import org.koin.androidx.viewmodel.ext.android.getViewModel

class LoanActivity : MoniActivity(), LoanStepperInterface {

    /**
     * Shown while the state is loading, and hidden again on error or success.
     */
    private lateinit var progressBar: ContentLoadingProgressBar

    /**
     * The three step views; only the LoanStepperInterface callbacks below change their active and
     * done flags.
     */
    private lateinit var step1: MoniNewSimpleStep
    private lateinit var step2: MoniNewSimpleStep
    private lateinit var step3: MoniNewSimpleStep

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loan)
        init(findToolbar(), getString(R.string.solicit_credit))
        step1 = findViewById(R.id.step1)
        step2 = findViewById(R.id.step2)
        step3 = findViewById(R.id.step3)
        progressBar = findViewById(R.id.progressBar)

        // The branches are checked in order, so loading wins over error or success. A state with
        // none of the flags set leaves the bar as it is.
        viewModel.state.observe(
            this,
            Observer { state ->
                if (state.isLoading) {
                    progressBar.show()
                } else if (state.isError) {
                    progressBar.hide()
                    showUnexpectedErrorDialogAndFinish()
                } else if (state.isSuccess) {
                    progressBar.hide()
                }
            }
        )

        // A null value is ignored here; onStart treats the same null as meaning compliance has not
        // been loaded yet.
        viewModel.compliances.observe(
            this,
            Observer { loanCompliance ->
                loanCompliance?.let { handleCompliances(it) }
            }
        )

        // A finished product leaves this screen through the state or success routing.
        viewModel.finishedLoan.observe(
            this,
            Observer { product ->
                product?.let { toLoanState(it) }
            }
        )

        viewModel.showOnBoard.observe(
            this,
            Observer { shouldShow ->
                if (shouldShow) {
                    LoanOnBoardDialog(this).show()
                    // This runs right after the dialog is shown, so the view model is told that
                    // the onboarding has been displayed.
                    viewModel.setHasShownOnBoard()
                }
            }
        )

        viewModel.initPusher()
    }

    override fun onStop() {
        super.onStop()
        viewModel.onStop()
    }

    override fun onStart() {
        super.onStart()
        // Loads on the first start only. A return from the validations screen reloads through
        // onActivityResult, or ends the screen, so the screens they lead to open once.
        if (viewModel.compliances.value == null) viewModel.loadCompliances()
    }

    /**
     * The loan limits are checked only when all four validation flags are false. Their order
     * decides the message: with both daily and monthly limits reached, the daily screen opens. An
     * active loan only counts when neither limit has been reached.
     */
    private fun handleCompliances(loanCompliance: LoanProductCompliance) {
        val productCompliance = loanCompliance.productCompliance
        // No pending validations: decide where the user goes based on loan limits
        if (!productCompliance.phone && !productCompliance.email &&
            !productCompliance.nationalId && !productCompliance.address
        ) {
            if (loanCompliance.hasReachedDailyLoanLimit) {
                toDailyLimit()
            } else if (loanCompliance.hasReachedMonthlyLoanLimit) {
                toMonthlyLimit()
            } else if (productCompliance.loanActive) {
                toAmountLimit()
            } else {
                toConfiguration()
            }
        } else {
            // This is started for a result so that onActivityResult can reload compliance or close
            // this screen. The pending flags travel as the extra.
            startActivityForResult(
                Intent(this, ValidationsActivity::class.java)
                    .putExtra("extra_validations", productCompliance),
                REQUEST_VALIDATIONS
            )
        }
    }

    /**
     * Only REQUEST_VALIDATIONS is handled. An OK result reloads compliance, which routes again
     * through handleCompliances. Any other result, such as a cancel, finishes this screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when {
            resultCode == Activity.RESULT_OK -> {
                when (requestCode) {
                    REQUEST_VALIDATIONS -> viewModel.loadCompliances()
                }
            }
            else -> {
                when (requestCode) {
                    REQUEST_VALIDATIONS -> finish()
                }
            }
        }
    }

    /**
     * This is the only branch that keeps the activity open; the user continues through the stepper
     * and the fragment container.
     */
    private fun toConfiguration() {
        findViewById<LinearLayout>(R.id.stepper).visible()
        findViewById<FrameLayout>(R.id.frameFragment).visible()
    }

    /**
     * Each limit screen opens ProductStateActivity with an empty subtitle and the announcement
     * icon, then finishes so that going back does not return here.
     */
    private fun toMonthlyLimit() {
        startActivity(
            Intent(this, ProductStateActivity::class.java)
                .putExtra(
                    "extra_title",
                    getString(
                        R.string.you_already_requested_loans_per_month
                    )
                )
                .putExtra("extra_subtitle", "")
                .putExtra("extra_icon", R.drawable.ic_announcement)
                .putExtra("extra_toolbar_title", getString(R.string.solicit_credit))
        )
        finish()
    }

    private fun toDailyLimit() {
        startActivity(
            Intent(this, ProductStateActivity::class.java)
                .putExtra("extra_title", getString(R.string.you_already_requested_loans_per_day))
                .putExtra("extra_subtitle", "")
                .putExtra("extra_icon", R.drawable.ic_announcement)
                .putExtra("extra_toolbar_title", getString(R.string.solicit_credit))
        )
        finish()
    }

    private fun toAmountLimit() {
        startActivity(
            Intent(this, ProductStateActivity::class.java)
                .putExtra(
                    "extra_title",
                    getString(R.string.you_spent_available_amount_for_loans)
                )
                .putExtra("extra_subtitle", "")
                .putExtra("extra_icon", R.drawable.ic_announcement)
                .putExtra("extra_toolbar_title", getString(R.string.solicit_credit))
        )
        finish()
    }

    /**
     * Approved and Accredited products go to the success screen; every other state goes to the
     * generic state screen.
     */
    private fun toLoanState(product: Product) {
        when (product.state) {
            is ProductState.Approved, is ProductState.Accredited -> toLoanSuccess(product)
            else -> toOtherState(product)
        }
    }

    private fun toOtherState(product: Product) {

        // These defaults stay in place for any state other than Pending or Rejected, so such a
        // state opens the screen with empty texts and icon 0.
        var title = ""
        var subtitle = ""
        var icon = 0

        when (product.state) {
            is ProductState.Pending -> {
                title = getString(R.string.i_am_analyzing_your_information)
                subtitle = getString(R.string.i_will_let_you_know)
                icon = R.drawable.ic_clock
            }
            is ProductState.Rejected -> {
                title = getString(R.string.something_went_wrong)
                subtitle = getString(R.string.please_try_again)
                icon = R.drawable.ic_error
            }
            else -> {}
        }

        startActivity(
            Intent(this, ProductStateActivity::class.java)
                .putExtra("extra_title", title)
                .putExtra("extra_subtitle", subtitle)
                .putExtra("extra_icon", icon)
                .putExtra("extra_toolbar_title", getString(R.string.solicit_credit))
        )
        finish()
    }

    private fun toLoanSuccess(product: Product) {
        var title = ""
        var subtitle = ""

        when (product.state) {
            is ProductState.Approved -> {
                title = getString(R.string.your_money_is_on_its_way)
                // The bank name has every "Banco " removed, then is trimmed. For example, "Banco
                // Nación" becomes "Nación", which is appended after the deposit text.
                subtitle = "${getString(R.string.they_will_be_deposited)} ${product.bankAccount?.bank?.name?.replace(
                    "Banco ",
                    ""
                )?.trim()}"
            }
            is ProductState.Accredited -> {
                title = getString(R.string.your_money_is_accredited)
                subtitle = "${getString(R.string.i_deposited_in_your_account)} ${product.bankAccount?.bank?.name?.replace(
                    "Banco ",
                    ""
                )?.trim()}"
            }
            else -> {}
        }

        startActivity(
            Intent(this, ProductSuccessActivity::class.java)
                .putExtra("extra_title", title)
                .putExtra("extra_subtitle", subtitle)
                .putExtra("extra_icon", co.com.nornevan.feature.R.drawable.ic_loan_success)
        )
        finish()
    }

    private fun setWhiteStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val background = ContextCompat.getDrawable(this, android.R.color.white)
            window.apply {
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                statusBarColor =
                    ContextCompat.getColor(this.context, android.R.color.transparent)
                navigationBarColor =
                    ContextCompat.getColor(this.context, android.R.color.transparent)
                setBackgroundDrawable(background)
            }
        }
    }

    /**
     * The view model is resolved through Koin on first access, which happens in onCreate once the
     * activity exists.
     */
    private val viewModel: LoanViewModel by lazy {
        getViewModel<LoanViewModel>()
    }

    /**
     * This resets step 1 to active and not done. Steps 2 and 3 only lose their active flag, and
     * their done flags keep their earlier values.
     */
    override fun setFirstStep() {
        step1.isActive = true
        step1.isDone = false
        step2.isActive = false
        step3.isActive = false
        redrawSteps()
    }

    /**
     * This marks step 1 done and makes step 2 the active, unfinished step.
     */
    override fun setSecondStep() {
        step1.isDone = true
        step2.isDone = false
        step2.isActive = true
        step3.isActive = false
        redrawSteps()
    }

    /**
     * This marks steps 1 and 2 done and makes step 3 active. Step 3 is set back to not done, so a
     * repeated call redraws it as in progress.
     */
    override fun setThirdStep() {
        step1.isDone = true
        step2.isDone = true
        step3.isDone = false
        step3.isActive = true
        redrawSteps()
    }

    /**
     * All three steps are redrawn after any change, because each callback updates more than one
     * step.
     */
    private fun redrawSteps() {
        step1.drawStep()
        step2.drawStep()
        step3.drawStep()
    }

    companion object {

        /**
         * The request code that onActivityResult matches to tell the validations result apart.
         */
        const val REQUEST_VALIDATIONS = 100
    }
}
