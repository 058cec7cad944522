/*
 * Shows a phone verification fragment for the phone named in the launching intent and reflects the
 * view model's request state on screen. While loading, it dims the fragment container and shows
 * the progress bar. On error, it restores the container and shows an error dialog. On first
 * creation only, it adds the fragment, passes the phone id to the view model and then calls
 * resend().
 */
package co.com.nornevan.profile.phone

import android.os.Bundle
import android.widget.FrameLayout
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.phone.pin.PhoneVerificationFragment
import co.com.nornevan.profile.R
import org.koin.androidx.viewmodel.ext.android.viewModel

class ValidatePhoneActivity : MoniActivity() {
    companion object {
        const val EXTRA_PHONE_ID = "extra_phone_id"
        const val EXTRA_PHONE_NUMBER = "extra_phone_number"
    }

    private val viewModel: ValidatePhoneViewModel by viewModel()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_validate_phone)

        val toolbar = findToolbar()
        init(toolbar, getString(R.string.validate_phone), false)

        // A state with none of the three flags set leaves the views as they were.
        viewModel.state.observe(this, Observer { state ->
            val progressBar = findViewById<ContentLoadingProgressBar>(R.id.progressBar)
            if (state.isLoading) {
                findViewById<FrameLayout>(R.id.fragmentValidatePhoneContainer).alpha = 0.2f
                progressBar.show()
            } else if (state.isError) {
                findViewById<FrameLayout>(R.id.fragmentValidatePhoneContainer).alpha = 1f
                progressBar.hide()
                showUnexpectedErrorDialog()
            } else if (state.isSuccess) {
                findViewById<FrameLayout>(R.id.fragmentValidatePhoneContainer).alpha = 1f
                progressBar.hide()
            }
        })

        if (savedInstanceState == null) intent?.run {
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            // A missing id falls back to 0, and a missing number falls back to an empty string.
            val phoneNumberId = getIntExtra(EXTRA_PHONE_ID, 0)
            fragmentTransaction.add(R.id.fragmentValidatePhoneContainer, PhoneVerificationFragment.newInstance(phoneNumberId, getStringExtra(EXTRA_PHONE_NUMBER).orEmpty()))
            fragmentTransaction.commit()
            viewModel.setPhoneId(phoneNumberId)
            // This runs on the first onCreate only: a recreated screen keeps its restored fragment
            // and the PIN already sent.
            viewModel.resend()
        }
    }
}
