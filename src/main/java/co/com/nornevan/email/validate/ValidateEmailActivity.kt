/*
 * Hosts the email validation screen: it inflates its layout and sets up the toolbar with the
 * validation title through the base activity's init, while the companion names the intent extra
 * keys.
 */
package co.com.nornevan.email.validate

import android.os.Bundle

import androidx.appcompat.widget.Toolbar

import co.com.nornevan.email.R
import co.com.nornevan.feature.MoniActivity

class ValidateEmailActivity : MoniActivity() {

    companion object {
        const val EXTRA_EMAIL_ID = "extra_email_id"
        const val EXTRA_EMAIL_ADDRESS = "extra_email_address"
        const val EXTRA_RESEND_ON_START = "extra_resend_on_start"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_validate_email)

        val toolbar: Toolbar? = findToolbar()
        init(toolbar, getString(R.string.validate_email), false)
    }
}
