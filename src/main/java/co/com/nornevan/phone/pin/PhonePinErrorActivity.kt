/*
 * Shows the screen the PIN check falls back to on error and reports the user's choice to the
 * activity that started it: RESULT_CANCELED to send to another number, RESULT_OK to resend the
 * PIN. Either button finishes the screen.
 */
package co.com.nornevan.phone.pin

import android.app.Activity
import android.os.Bundle

import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.feature.toHtml
import co.com.nornevan.phone.R

import kotlinx.android.synthetic.main.activity_phone_verification_error.*

class PhonePinErrorActivity : MoniActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_verification_error)
        init(findToolbar(), getString(R.string.validate_your_account))
        // The label string is passed through toHtml before it is set, so markup in the resource is
        // rendered.
        btnSendAnotherNumber.text = getString(R.string.send_to_another_number).toHtml()
        btnSendAnotherNumber.setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        btnResendPin.setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
