/*
 * Hosts the add-email navigation graph and titles the toolbar according to whether the
 * validation-flow extra is set. It also passes the launching intent's extras on as the graph's
 * start arguments.
 */
package co.com.nornevan.email.add

import android.os.Bundle
import androidx.navigation.findNavController
import co.com.nornevan.email.R
import co.com.nornevan.feature.MoniActivity

class AddEmailActivity : MoniActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_email)

        if (intent?.getBooleanExtra(EXTRA_VALIDATION_FLOW, false) == true) {
            init(toolbar = findToolbar(), title = getString(R.string.validate_your_account))
        } else {
            init(toolbar = findToolbar(), title = getString(R.string.new_email))
        }

        // The fragment reads EXTRA_VALIDATION_FLOW from these arguments, so the extras must be
        // forwarded here for its relabelling to happen.
        findNavController(R.id.fragmentEmailValidation).setGraph(R.navigation.nav_add_email, intent.extras)
    }

    companion object {

        const val EXTRA_VALIDATION_FLOW = "extra_validation_flow"
    }
}
