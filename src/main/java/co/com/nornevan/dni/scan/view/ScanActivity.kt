/*
 * Runs a camera scan of an ID document: it gets camera and storage permission, builds a
 * text-recognising CameraSource through the presenter and shows it in the preview view. Detected
 * text blocks go to the presenter, which calls back when one side is done or the document is
 * validated. A 30-second timer, restarted on every resume and cancelled on pause, ends the scan.
 * At that point, any points the presenter has collected count as a validation. Otherwise the
 * activity finishes cancelled with EXTRA_CANNOT_SCAN, the same result it gives when text
 * recognition is not operational.
 */
package co.com.nornevan.dni.scan.view

import android.Manifest.permission.CAMERA
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.SparseArray
import android.widget.TextView
import android.widget.Toast
import android.widget.Toast.LENGTH_SHORT
import co.com.nornevan.dni.R
import co.com.nornevan.dni.scan.controller.Counter
import co.com.nornevan.dni.scan.controller.ScanDniPresenter
import co.com.nornevan.dni.scan.controller.ScanDniView
import co.com.nornevan.dni.scan.controller.ScoreCounter
import co.com.nornevan.dni.scan.model.User
import co.com.nornevan.dni.scan.text.CustomTextTrackerInterface
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.feature.permission.MultiplePermission
import co.com.nornevan.repository.remoteconfig.RemoteConfigStorage
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.MultiDetector
import com.google.android.gms.vision.face.FaceDetector
import com.google.android.gms.vision.text.TextBlock
import java.util.concurrent.TimeUnit

class ScanActivity : MoniActivity(), ScanDniView, CustomTextTrackerInterface {
    /**
     * Injected lazily from Koin and passed on to the presenter.
     */
    private val remoteConfig: RemoteConfigStorage by getKoin().inject()
    private lateinit var presenter: ScanDniPresenter
    private lateinit var cameraSource: CameraSource
    private var countDownTimer: CountDownTimer? = null
    /**
     * Both permissions are checked and requested together as one set.
     */
    private val photoPermissions = MultiplePermission(WRITE_EXTERNAL_STORAGE, CAMERA)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan)
        // The caller must put a User in EXTRA_USER_DATA; the cast fails on a missing extra.
        val user = intent?.getSerializableExtra(EXTRA_USER_DATA) as User
        val counter: ScoreCounter = Counter()
        // Only the most prominent face is tracked; the detector is handed to the presenter, not to
        // the camera.
        val detector = FaceDetector.Builder(this)
            .setProminentFaceOnly(true)
            .build()

        presenter = ScanDniPresenter(this, user, counter, remoteConfig, detector)
        verifyPermissionsAndCreateCameraSource()
    }

    private fun verifyPermissionsAndCreateCameraSource() {
        when (photoPermissions.areGranted(this)) {
            true -> createCameraSource()
            false -> requestCameraPermission()
        }
    }

    private fun requestCameraPermission() {
        // The same permission set is requested under two codes. onRequestPermissionsResult treats
        // both codes alike, and ignores the empty answer of a request overlapping another.
        photoPermissions.forceRequestItselfFor(this, CAMERA_PERMISSION_REQUEST)
        photoPermissions.forceRequestItselfFor(this, WRITE_PERMISSION_REQUEST)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // An empty grantResults, as when a request is interrupted, is ignored rather than read as
        // a denial.
        if ((requestCode == CAMERA_PERMISSION_REQUEST || requestCode == WRITE_PERMISSION_REQUEST) && grantResults.isNotEmpty()) {
            when (photoPermissions.wereGranted(grantResults)) {
                true -> createCameraSource()
                false -> showPermissionToastAndFinish()
            }
        }
    }

    private fun showPermissionToastAndFinish() {
        Toast.makeText(this, getString(R.string.i_need_permission_to_access_camera_and_storage), LENGTH_SHORT).show()
        finish()
    }

    private fun createCameraSource() {
        // This activity is passed as the tracker callback, so detections arrive at
        // onTextDetection.
        val textRecognizer = presenter.getTextRecognizer(applicationContext, this)
        // When text recognition is not operational, the activity finishes with a cancelled result
        // with EXTRA_CANNOT_SCAN.
        when (textRecognizer.isOperational) {
            true -> {
                val detector = MultiDetector.Builder()
                    .add(textRecognizer)
                    .build()
                cameraSource = presenter.setUpCameraSource(detector, applicationContext)
                // The timer is only built here, so countDownTimer stays null, and onResume starts
                // no timer, until a camera source exists.
                initializeCountDownTimer()
            }
            false -> onLegacyScanner()
        }
    }

    private fun initializeCountDownTimer() {
        val countdownInit = TimeUnit.SECONDS.toMillis(30)

        // The tick interval equals the total, so onTick does nothing useful and only onFinish
        // matters.
        countDownTimer = object : CountDownTimer(countdownInit, countdownInit) {
            override fun onFinish() = onCannotScan()

            override fun onTick(millisUntilFinished: Long) {
            }
        }
    }

    internal fun onCannotScan() {
        // A partial scan still counts: if the presenter has points when time runs out, the
        // document is treated as validated.
        when (presenter.hasPoints()) {
            true -> dniHasBeenValidated()
            false -> {
                setResult(RESULT_CANCELED, Intent().putExtra(EXTRA_CANNOT_SCAN, true))
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Permission can be revoked while paused, so it is checked again on every resume.
        when (photoPermissions.areGranted(this)) {
            true -> {
                startCameraSource()
                // start restarts the full 30 seconds, so time spent before a pause does not carry
                // over.
                countDownTimer?.start()
            }
            false -> requestCameraPermission()
        }
    }

    override fun onPause() {
        super.onPause()
        countDownTimer?.cancel()
        pausePreview()
    }

    /**
     * The camera is stopped on a new thread so onPause does not wait for it; when there is no
     * preview view this does nothing.
     */
    private fun pausePreview() = if (findViewById<CameraSourcePreview>(R.id.preview) != null) Thread {
        findViewById<CameraSourcePreview>(R.id.preview).stop()
    }.start() else Unit

    private fun startCameraSource() {
        val code = GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(applicationContext)
        // The dialog only informs; the code goes on and tries to start the camera anyway.
        if (code != ConnectionResult.SUCCESS) {
            val dlg = GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS)
            dlg.show()
        }

        try {
            findViewById<CameraSourcePreview>(R.id.preview).start(cameraSource)
        } catch (e: Exception) {
            cameraSource.release()
            finish()
        }
    }

    /**
     * A null array is ignored.
     */
    override fun onTextDetection(textBlockSparseArray: SparseArray<TextBlock>?) = textBlockSparseArray?.let {
        presenter.onTextDetection(it)
    } ?: Unit

    private fun onLegacyScanner() {
        setResult(RESULT_CANCELED, Intent().putExtra(EXTRA_CANNOT_SCAN, true))
        finish()
    }

    override fun showAnotherOneToast() {
        // post runs the block on the UI thread, so this can be called from a detection thread.
        findViewById<CameraSourcePreview>(R.id.preview).post {
            findViewById<TextView>(R.id.title).text = getString(R.string.place_your_id_inside_the_frame_with_barcode)
            Toast.makeText(this, getString(R.string.great_now_turn_it_around), LENGTH_SHORT).show()
        }
    }

    override fun dniHasBeenValidated() {
        // The presenter builds the result intent that is returned with RESULT_OK.
        setResult(RESULT_OK, presenter.getValidatedIntent(this))
        finish()
    }

    companion object {
        const val EXTRA_USER_DATA = "extra_user_data"
        const val EXTRA_CANNOT_SCAN = "extra_cannot_scan"

        /**
         * Both permission codes are handled the same way in onRequestPermissionsResult;
         * RC_HANDLE_GMS is only passed to the Play Services error dialog.
         */
        private const val CAMERA_PERMISSION_REQUEST = 518
        private const val RC_HANDLE_GMS = 800
        private const val WRITE_PERMISSION_REQUEST = 519
    }
}
