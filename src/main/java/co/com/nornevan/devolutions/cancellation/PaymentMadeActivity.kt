/*
 * Confirmation screen for a user who has already paid. The bottom button returns to the main
 * navigation activity, and the link opens an e-mail chooser addressed to the payment-proof
 * address.
 */
package co.com.nornevan.devolutions.cancellation

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import co.com.nornevan.devolutions.R
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.feature.ui.button.MoniWhiteBackgroundButton

class PaymentMadeActivity : MoniActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_made)

        init(
            findToolbar(),
            getString(R.string.i_already_made_a_payment))

        findViewById<MoniWhiteBackgroundButton>(R.id.btnBottom).apply {
            setOnClickListener {
                // The target is looked up by its full class name at run time, so renaming or
                // moving that class fails only on tap, with ClassNotFoundException.
                val intent = Intent(this@PaymentMadeActivity, Class.forName("co.com.nornevan.main.dashboard.MainNavigationActivity"))
                startActivity(intent)
                // This closes this screen and the ones below it in the task that share its
                // affinity, so back does not return here.
                finishAffinity()
            }
        }

        findViewById<TextView>(R.id.lblLink).apply {
            setOnClickListener {
                val intentSend = Intent(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.payment_proof_email)))
                try {
                    startActivity(Intent.createChooser(intentSend, getString(R.string.send_email)))
                } catch (e: ActivityNotFoundException) {
                    // No app can send the e-mail; ignore
                }
            }
        }
    }

}
