/*
 * Runs the phone reload flow. Each time the activity starts, it asks the view model for compliance
 * data. When the data arrives, it sends the user to pending validations, to a limit screen, to an
 * ID-in-review screen, or shows the stepper and the fragment container that hold the reload steps.
 * Public methods let the step screens set the stepper position, toggle the loading state, and
 * leave through a success or error screen; both exits finish this activity. A validations result
 * of OK fetches compliances again, which runs the same routing once more.
 */
package co.com.nornevan.reload.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer
import android.widget.FrameLayout
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.feature.ui.state.ProductStateActivity
import co.com.nornevan.feature.ui.state.ProductSuccessActivity
import co.com.nornevan.feature.ui.stepper.MoniSimpleStepper
import co.com.nornevan.feature.visible
import co.com.nornevan.model.reload.ReloadProductCompliance
import co.com.nornevan.reload.R
import co.com.nornevan.reload.ReloadViewModel
import co.com.nornevan.validation.ValidationsActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

class ReloadActivity : MoniActivity() {

    /**
     * Assigned in onCreate; calling showLoading or hideLoading before then throws because these
     * are lateinit.
     */
    lateinit var progressBar: ContentLoadingProgressBar
    lateinit var frameFragment: FrameLayout
    private lateinit var stepper: MoniSimpleStepper

    private val viewModel: ReloadViewModel by viewModel()

    companion object {
        // Request code that matches the ValidationsActivity result in onActivityResult.
        private const val REQUEST_VALIDATIONS = 320
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reload)

        init(findToolbar(), getString(R.string.reload_phone), false)

        frameFragment = findViewById(R.id.frameFragment)
        progressBar = findViewById(R.id.progressBar)
        stepper = findViewById(R.id.stepper)

        // The observer fires on every emission, so each fetch (from onStart or after validations)
        // runs the routing again.
        viewModel.compliances.observe(this, Observer {
            handleCompliances(it)
        })
    }

    private fun handleCompliances(reloadCompliance: ReloadProductCompliance) {
        // The checks run in a fixed order: pending base validations come before limits, and limits
        // come before the ID review. For example, a user over the daily limit who still has
        // pending validations goes to validations first.
        if (reloadCompliance.productCompliance.hasPendingBaseValidations()) {
            startActivityForResult(
                Intent(this, ValidationsActivity::class.java)
                    .putExtra("extra_validations", reloadCompliance.productCompliance),
                REQUEST_VALIDATIONS
            )
        } else if (reloadCompliance.hasReachedMonthlyLimit.notValid
            || reloadCompliance.hasReachedDailyLimit.notValid
            || reloadCompliance.phoneBelongsToMoreThanOneUser.notValid
        ) {
            // Failing any one of the three checks is enough to end the flow on the limit screen.
            toLimit(reloadCompliance.getLimitMessage())
        } else {
            if (reloadCompliance.idIsBeingReviewed) {
                toIdInReview()
            } else {
                toConfig()
            }
        }
    }

    private fun toConfig() {
        // The reload UI is shown only once every compliance check has passed.
        visible(stepper)
        visible(frameFragment)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // OK from validations fetches compliances again with updated data; any other result from
        // that request closes the reload flow.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_VALIDATIONS -> viewModel.fetchCompliances()
            }
        } else {
            when (requestCode) {
                REQUEST_VALIDATIONS -> finish()
            }
        }
    }

    /**
     * A null or blank limit message falls back to the generic already-requested-in-this-period
     * text.
     */
    private fun toLimit(limitMessage: String?) {
        ProductStateActivity.start(
            context = this,
            title = if (limitMessage.isNullOrBlank()) getString(R.string.you_already_requested_reloads_in_this_period)
            else limitMessage,
            icon = R.drawable.ic_announcement,
            toolbarTitle = getString(R.string.reload_phone)
        )
        // Finishing here means pressing back on the state screen does not return to this activity.
        this@ReloadActivity.finish()
    }

    private fun toIdInReview() {
        ProductStateActivity.start(
            context = this,
            title = getString(R.string.im_validating_your_cc),
            subtitle = getString(R.string.ill_let_you_know_when_i_finish),
            icon = R.drawable.ic_announcement,
            toolbarTitle = getString(R.string.reload_phone)
        )
        this@ReloadActivity.finish()
    }

    override fun onStart() {
        super.onStart()
        // Fetching in onStart rather than onCreate means coming back to the activity checks
        // compliance again.
        viewModel.fetchCompliances()
    }

    fun setStep(step: Int) {
        // The total number of steps is fixed at 6; the add-bank screen, for example, marks step 4.
        stepper.setSteps(6)
        stepper.setCurrentStep(step)
    }

    fun toSuccessActivity() {
        // A null recharge_type makes the safe call yield null, and null == true is false, so it
        // takes the amount branch. Package reloads use the selected offer description; amount
        // reloads use the operator name. Both also include the reload value.
        val title: String = if (viewModel.reload.recharge_type?.isPacket() == true) {
            String.format(
                getString(R.string.reload_success_pakcage),
                viewModel.getSelectedOfferDescription(),
                viewModel.reload.value
            )
        } else {
            String.format(
                getString(R.string.reload_success_amount),
                viewModel.operator?.name,
                viewModel.reload.value
            )
        }

        startActivity(
            Intent(
                this,
                ProductSuccessActivity::class.java
            ).putExtra("extra_title", title)
                .putExtra("extra_subtitle", "")
                .putExtra("extra_icon", co.com.nornevan.feature.R.drawable.ic_reload_success)
        )
        finish()
    }

    /**
     * With the default argument, the error subtitle is an empty string.
     */
    fun toErrorActivity(message: String = "") {
        startActivity(
            Intent(this, ProductStateActivity::class.java)
                .putExtra("extra_title", "No pude realizar la recarga")
                .putExtra("extra_subtitle", message)
                .putExtra("extra_icon", co.com.nornevan.feature.R.drawable.ic_error)
                .putExtra("extra_toolbar_title", getString(R.string.reload_phone))
        )
        finish()
    }

    fun hideLoading() {
        progressBar.hide()
        frameFragment.alpha = 1f
    }

    fun showLoading() {
        // Dims the container to 20% opacity while the spinner shows; hideLoading restores full
        // opacity.
        frameFragment.alpha = 0.2f
        progressBar.show()
    }
}
