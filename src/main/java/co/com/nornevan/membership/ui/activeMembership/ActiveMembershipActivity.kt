/*
 * Hosts the active-membership screens with a toolbar titled from moni_membership. Fragments call
 * showLoading to dim the main layout to 0.2 alpha while the progress bar shows, and hideLoading to
 * restore full opacity.
 */
package co.com.nornevan.membership.ui.activeMembership

import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.membership.R

class ActiveMembershipActivity : MoniActivity() {

    lateinit var mainLayout : ConstraintLayout
    lateinit var progressBar : ContentLoadingProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_active_membership)
        init(findToolbar(), getString(R.string.moni_membership))

        // These lateinit views are set here, so showLoading and hideLoading must not run before
        // onCreate.
        mainLayout = findViewById(R.id.mainLayout)
        progressBar = findViewById(R.id.progressBar)
    }

    fun hideLoading() {
        progressBar.hide()
        mainLayout.alpha = 1f
    }

    fun showLoading() {
        mainLayout.alpha = 0.2f
        progressBar.show()
    }

}
