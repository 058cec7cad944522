/*
 * Walks the user through pending account validations one at a time. The ProductCompliance from the
 * intent is stored in the ViewModel, and each emission of pendingValidations opens the first step
 * still flagged, waiting for its result. An OK result clears that flag, which emits again and
 * opens the next step. Any other result finishes the screen. When no flag is left, exitValidations
 * either opens the score screen or returns OK to the caller.
 */
package co.com.nornevan.validation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import co.com.nornevan.dni.ui.IdValidationActivity
import co.com.nornevan.email.add.AddEmailActivity
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.model.product.ProductCompliance
import co.com.nornevan.phone.add.AddPhoneActivity
import co.com.nornevan.profile.address.AddAddressActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

class ValidationsActivity : MoniActivity() {

    companion object {
        const val EXTRA_VALIDATIONS = "extra_validations"
        const val REQUEST_EMAIL = 100
        const val REQUEST_PHONE = 200
        const val REQUEST_ID = 300
        const val REQUEST_ADDRESS = 400
        const val EXTRA_TO_MAIN = "extra_to_main"
    }

    private val viewModel: ValidationsViewModel by viewModel()
    /**
     * Read from EXTRA_TO_MAIN, and decides where exitValidations leads once nothing is pending.
     */
    private var toMain = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_validations)
        init(findToolbar(), getString(R.string.validate_your_account))
        // A recreated screen keeps the retained progress, and the retained value it is handed
        // again belongs to the step already open, whose result comes back here.
        var stepOpen = savedInstanceState != null && viewModel.currentCompliance != null
        viewModel.pendingValidations.observe(this, Observer {
            // After a rotation with the phone step open, the retained value re-delivered on start
            // is skipped once. The phone result then clears the flag, and the following emission
            // opens email.
            if (stepOpen) stepOpen = false else checkValidations(it)
        })
        // Only the first creation reads the intent extra. On recreation the ViewModel already
        // holds the progress, and re-reading the extra would restore flags that were already
        // cleared.
        if (viewModel.currentCompliance == null)
            viewModel.setValidations(intent?.getSerializableExtra(EXTRA_VALIDATIONS) as ProductCompliance)
        // The flag is read again on each creation and defaults to false when the extra or intent
        // is absent.
        toMain = intent?.getBooleanExtra(EXTRA_TO_MAIN, false) ?: false
    }

    private fun checkValidations(compliance: ProductCompliance) {
        // Branch order fixes the sequence phone, email, address, national ID. With phone and email
        // both true, only the phone screen opens, and email opens after the phone result clears
        // its flag.
        when {
            compliance.phone ->
                startActivityForResult(
                    Intent(this, AddPhoneActivity::class.java)
                        .putExtra("extra_validation_flow", true), REQUEST_PHONE
                )
            compliance.email ->
                startActivityForResult(
                    Intent(this, AddEmailActivity::class.java)
                        .putExtra("extra_validation_flow", true), REQUEST_EMAIL
                )
            compliance.address ->
                startActivityForResult(
                    Intent(this, AddAddressActivity::class.java), REQUEST_ADDRESS
                )
            compliance.nationalId ->
                startActivityForResult(
                    Intent(this, IdValidationActivity::class.java),
                    REQUEST_ID
                )
            else -> exitValidations()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled step ends the whole flow; no result is set here before finishing.
        if (resultCode == Activity.RESULT_OK) {
            // Clear the completed validation; the observer then starts the next pending one.
            when (requestCode) {
                REQUEST_EMAIL -> viewModel.currentCompliance?.let {
                    viewModel.setValidations(it.copy(email = false))
                }
                REQUEST_PHONE -> viewModel.currentCompliance?.let {
                    viewModel.setValidations(it.copy(phone = false))
                }
                REQUEST_ID -> viewModel.currentCompliance?.let {
                    viewModel.setValidations(it.copy(nationalId = false))
                }
                REQUEST_ADDRESS -> viewModel.currentCompliance?.let {
                    viewModel.setValidations(it.copy(address = false))
                }
                else -> exitValidations()
            }
        } else {
            finish()
        }
    }

    /**
     * With toMain, the score screen is started by class name, and finishAffinity closes this
     * activity and those below it in the task that share its affinity. Otherwise the caller
     * receives RESULT_OK.
     */
    private fun exitValidations() {
        if (toMain) {
            startActivity(
                Intent(
                    this,
                    Class.forName("co.com.nornevan.main.score.ScoreActivity")
                )
            )
            finishAffinity()
        } else {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
