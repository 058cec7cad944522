/*
 * Hosts the membership activation flow: it inflates the screen and exposes helpers that the flow's
 * fragments call through requireActivity() to style the toolbar, drive the step indicator and
 * toggle a loading overlay. The view fields are bound in onCreate, so these helpers only work
 * after it has run.
 */
package co.com.nornevan.membership.ui.activateMembership

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.feature.ui.stepper.MoniSimpleStepper
import co.com.nornevan.membership.R
import org.koin.androidx.viewmodel.ext.android.getViewModel

class ActivateMembershipActivity : MoniActivity() {
    private val viewModel: MembershipActivateViewModel by lazy { getViewModel<MembershipActivateViewModel>() }
    /**
     * Bound in onCreate; reading them earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mainLayout: ConstraintLayout
    lateinit var stepper: MoniSimpleStepper
    lateinit var progressBar: ContentLoadingProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activate_membership)
        init(findToolbar(), getString(R.string.activate_moni_membership))

        mainLayout = findViewById(R.id.mainLayout)
        stepper = findViewById(R.id.stepper)
        progressBar = findViewById(R.id.progressBar)
    }

    fun setToolbarGradient() {
        // The getDrawable overload that takes a theme exists from Lollipop on, so older versions
        // use the single-argument form.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findToolbar().background = resources.getDrawable(R.drawable.back_gradient_appbar, null)
        } else {
            findToolbar().background = resources.getDrawable(R.drawable.back_gradient_appbar)
        }
    }

    fun setVisibleStepper(visible: Boolean) {
        if (visible) {
            stepper.visibility = View.VISIBLE
        } else {
            // GONE also frees the stepper's layout space, unlike INVISIBLE.
            stepper.visibility = View.GONE
        }
    }

    fun setSteps(steps: Int) {
        stepper.setSteps(steps)
    }

    fun setCurrentStep(steps: Int) {
        stepper.setCurrentStep(steps)
    }

    fun hideLoading() {
        progressBar.hide()
        mainLayout.alpha = 1f
    }

    fun showLoading() {
        // Dims the content to 20% opacity behind the spinner; hideLoading restores full opacity.
        mainLayout.alpha = 0.2f
        progressBar.show()
    }
}
