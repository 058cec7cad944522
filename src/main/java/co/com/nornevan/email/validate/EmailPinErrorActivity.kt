/*
 * Shows the email verification error screen and hands the user's choice back as an activity
 * result: OK from the resend-PIN button, CANCELED from the send-to-another-email button. Either
 * button closes the screen.
 */
package co.com.nornevan.email.validate

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

import co.com.nornevan.email.R
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.feature.toHtml
import co.com.nornevan.feature.ui.button.MoniWhiteBackgroundButton

class EmailPinErrorActivity : MoniActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_verification_error)
        init(findToolbar(), getString(R.string.validate_your_account))
        findViewById<TextView>(R.id.btnSendAnother).text =
            getString(R.string.send_to_another_email).toHtml()
        findViewById<TextView>(R.id.btnSendAnother).setOnClickListener {
            // The result is set before finish so the launching activity can tell which button was
            // pressed.
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        findViewById<MoniWhiteBackgroundButton>(R.id.btnResendPin).setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
