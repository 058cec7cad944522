/*
 * Drives a document-photo validation flow. It watches three view-model states (limit check, photo
 * upload, user fetch) to dim the content, show errors or route to the limit screens. When the home
 * fragment reports a scan tap, it launches either the scan activity or the manual camera. Results
 * come back through onActivityResult, keyed by the two request codes. Scan results are uploaded at
 * once, while manual pictures are saved one at a time and uploaded once the view model reports
 * both taken. The user from userIsFetched must arrive before a scan can start.
 */
package co.com.nornevan.dni.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer
import androidx.navigation.findNavController
import co.com.nornevan.dni.R
import co.com.nornevan.dni.scan.bitmap.BitmapTextRecognizer
import co.com.nornevan.dni.scan.controller.ScanDniPresenter
import co.com.nornevan.dni.scan.model.User
import co.com.nornevan.dni.scan.model.ValidatedItems
import co.com.nornevan.dni.scan.view.ScanActivity
import co.com.nornevan.feature.MoniActivity
import com.google.android.gms.vision.text.TextRecognizer
import org.koin.androidx.viewmodel.ext.android.getViewModel

class IdValidationActivity : MoniActivity(), IdValidationHomeFragment.IdValidationHomeFragmentInterface {

    /**
     * Resolved through Koin on first access, which happens in onCreate when the first observer is
     * attached.
     */
    private val viewModel: IdValidationViewModel by lazy { getViewModel<IdValidationViewModel>() }
    private lateinit var progressBar: ContentLoadingProgressBar
    private lateinit var bitmapTextRecognizer: BitmapTextRecognizer
    private lateinit var user: User

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_id_validation)
        progressBar = findViewById(R.id.progressBar)
        // Only used to ask, on each scan tap, whether text recognition is available before
        // choosing scan or manual capture.
        val gmsTextRecognizer = TextRecognizer.Builder(applicationContext).build()
        bitmapTextRecognizer = BitmapTextRecognizer(gmsTextRecognizer)
        val toolbar: Toolbar = findToolbar()
        init(
            toolbar,
            getString(R.string.validate_your_account)
        )

        viewModel.photosState.observe(this, Observer {
            // Branches are checked in order, so a state flagged both loading and error is shown as
            // loading.
            when {
                it.isLoading -> showLoading()
                it.isError -> {
                    hideLoading()
                    // A null field gives the generic error dialog and the two limit codes route to
                    // their limit screens. Any other field value only hides the loader.
                    if (it.field == null)
                        showUnexpectedErrorDialog()
                    else if (it.field.equals("daily_limit_exceeded"))
                        toDailyLimitExceeded()
                    else if (it.field.equals("weekly_limit_exceeded"))
                        toWeeklyLimitExceeded()
                }
                it.isSuccess -> {
                    // On a successful upload the activity hands RESULT_OK back to its caller and
                    // closes.
                    progressBar.hide()
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        })

        viewModel.userState.observe(this, Observer {
            when {
                it.isLoading -> showLoading()
                it.isError -> {
                    hideLoading()
                    showUnexpectedErrorDialog()
                }
                it.isSuccess -> {
                    hideLoading()
                }
            }
        })

        viewModel.limitState.observe(this, Observer {
            when {
                it.isLoading -> showLoading()
                it.isError -> {
                    hideLoading()
                    showUnexpectedErrorDialog()
                }
                it.isSuccess -> {
                    hideLoading()
                    // Daily is checked first, so when both limits are exceeded the daily screen is
                    // shown.
                    if (viewModel.dniLimit.exceedsDailyLimit)
                        toDailyLimitExceeded()
                    else if (viewModel.dniLimit.exceedsWeeklyLimit)
                        toWeeklyLimitExceeded()
                }
            }
        })

        // Runs on every creation of the activity, recreations included, so the limit is checked
        // again each time.
        viewModel.checkDniLimit()
        // `user` is set only here. A scan tap before the first emission is ignored.
        viewModel.userIsFetched.observe(this, Observer {
            user = it
        })
    }


    private fun hideLoading() {
        progressBar.hide()
        // Restores the full opacity that showLoading lowers to 0.2.
        findViewById<FrameLayout>(R.id.frameLayout).alpha = 1f
    }

    private fun showLoading() {
        findViewById<FrameLayout>(R.id.frameLayout).alpha = 0.2f
        progressBar.show()
    }

    /**
     * These actions start at the home fragment, so they only resolve while it is the current
     * destination; elsewhere (e.g. the limit screen itself, after a recreation) nothing happens.
     */
    private fun toDailyLimitExceeded() {
        val direction =
            IdValidationHomeFragmentDirections.actionIdValidationHomeFragmentToIdValidationDailyLimitFragment()
        findNavController(R.id.nav_host_fragment).run { if (currentDestination?.id == R.id.idValidationHomeFragment) navigate(direction) }
    }

    private fun toWeeklyLimitExceeded() {
        val direction =
            IdValidationHomeFragmentDirections.actionIdValidationHomeFragmentToIdValidationWeeklyLimitFragment()
        findNavController(R.id.nav_host_fragment).run { if (currentDestination?.id == R.id.idValidationHomeFragment) navigate(direction) }
    }

    override fun onBtnScanClick() {
        // Taps are ignored while the progress bar is visible, so no capture starts during a limit
        // check, user fetch or upload.
        if (!progressBar.isShown)
            onBtnScanActive()
    }


    // Falls back to manual capture when the text recognizer isn't available
    private val onBtnScanActive = {
        if (bitmapTextRecognizer.isOperational()) {
            if (::user.isInitialized) toScan(user)
        } else
            toManual()
    }

    private fun toScan(user: User) {
        // The fetched user travels to the scan activity as an intent extra, and its answer arrives
        // in onActivityResult under REQUEST_SCAN.
        startActivityForResult(
            Intent(this, ScanActivity::class.java)
                .putExtra(
                    ScanActivity.EXTRA_USER_DATA,
                    user
                ), REQUEST_SCAN
        )
    }

    private fun toManual() {
        startActivityForResult(
            Intent(this, IdCameraActivity::class.java),
            REQUEST_MANUAL
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only OK and cancelled results are acted on, and any other result code is ignored.
        if (resultCode == Activity.RESULT_OK) {
            // A scan result carries both photos and the validated items, all required here, and
            // they are uploaded in one call.
            if (requestCode == REQUEST_SCAN && data != null) {
                val front = data.getStringExtra(ScanDniPresenter.DATA_PHOTO_DNI)!!
                val back = data.getStringExtra(ScanDniPresenter.DATA_PHOTO_DNI_2)!!
                val items = data.getParcelableExtra<ValidatedItems>(ScanDniPresenter.DATA_VALIDATED_ITEMS)!!
                viewModel.sendPhotos(front, back, contentResolver, items)
            } else {
                // Any other OK result is handled as a manual capture. The first picture leads to
                // the second-picture screen, and the capture that completes the pair triggers the
                // upload.
                val bitmapString = data?.getStringExtra(IdCameraActivity.EXTRA_CAMERA_BITMAP)!!
                viewModel.saveManualPicture(bitmapString)
                if (viewModel.bothPicturesTaken()) {
                    viewModel.sendManualPhotos(contentResolver)
                } else {
                    val direction = IdValidationHomeFragmentDirections
                        .actionIdValidationHomeFragmentToIdValidationSecondPictureFragment()
                    findNavController(R.id.nav_host_fragment).navigate(direction)
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED && data != null) {
            // A cancel only navigates when the scan activity flagged that it could not scan. A
            // plain cancel leaves the current screen as it is.
            if (data.hasExtra(ScanActivity.EXTRA_CANNOT_SCAN)) {
                toCannotScan()
            }
        }
    }

    private fun toCannotScan() {
        val direction =
            IdValidationHomeFragmentDirections.actionIdValidationHomeFragmentToIdValidationNotAbleToScan()
        findNavController(R.id.nav_host_fragment).navigate(direction)
    }

    companion object {
        /**
         * Distinct codes that tell onActivityResult which launched activity is answering.
         */
        const val REQUEST_SCAN = 989
        const val REQUEST_MANUAL = 1090
    }
}
