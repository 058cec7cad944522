/*
 * Shows the loan cancellation screen: once the layout is set, its toolbar and the cancel-loan
 * title are passed to the inherited init, and the bottom button opens the help screen.
 */
package co.com.nornevan.devolutions.cancellation

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import co.com.nornevan.devolutions.R
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.help.HelpActivity

class LoanCancellationActivity : MoniActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loan_cancellation)

        init(
            findToolbar(),
            getString(R.string.cancel_loan))

        findViewById<Button>(R.id.btnBottom).apply {
            setOnClickListener {
                // This screen is not finished here, so pressing back on the help screen returns to
                // it.
                startActivity(Intent(context, HelpActivity::class.java))
            }
        }
    }

}
