/*
 * Shows the details of one assistance entry, with a link to the terms screen and a button that
 * opens the dialer. start puts the entry into the Intent under EXTRA_ASSISTANCE, and onCreate
 * reads it back with getSerializable. If the extra is missing, only the toolbar and the terms link
 * are set up.
 */
package co.nornevan.assistance.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.feature.toHtml
import co.com.nornevan.feature.ui.button.MoniBlueButton
import co.com.nornevan.feature.visible
import co.com.nornevan.model.assistance.Assistance
import co.nornevan.assistance.R
import com.squareup.picasso.Picasso

class AssistanceDetailActivity : MoniActivity() {

    companion object {
        private const val EXTRA_ASSISTANCE = "assistance"

        fun start(context: Context, assistance: Assistance) {
            val intent = Intent(context, AssistanceDetailActivity::class.java)
                .putExtra(EXTRA_ASSISTANCE, assistance)

            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assistance_detail)
        findToolbar().init(getString(R.string.moni_assistence))

        findViewById<TextView>(R.id.btnTermsAndConditions).apply {
            // toHtml is applied to the string resource, so its markup decides how the link text
            // looks.
            text = getString(R.string.terms_and_conditions_underline).toHtml()
            setOnClickListener {
                val intent = Intent(context, TycAssistanceActivity::class.java)
                startActivity(intent)
            }
        }
        intent.extras?.getSerializable(EXTRA_ASSISTANCE)?.let {
            val assistance = it as Assistance

            findViewById<TextView>(R.id.lblTitle).text = assistance.title
            findViewById<TextView>(R.id.lblDetail).text = assistance.description
            // Adds "s" only when the count is above 1. For example, 1 gives "1 evento", 3 gives "3
            // eventos" and 0 gives "0 evento".
            findViewById<TextView>(R.id.lblEvents).text = "${assistance.amountPerMembership} evento${if (assistance.amountPerMembership > 1) "s" else ""}"
            // A limit of exactly "0" is shown as "Ilimitado", and any other value is shown as it
            // stands.
            findViewById<TextView>(R.id.lblLimit).text = if (assistance.limit == "0") "Ilimitado" else assistance.limit
            assistance.icon?.let {
                // The icon view is made visible only when the entry has an icon.
                findViewById<ImageView>(R.id.imgIcon).visible()
                Picasso.get().load(it).into(findViewById<ImageView>(R.id.imgIcon))
            }

            findViewById<MoniBlueButton>(R.id.btnCall).setOnClickListener {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                val intent = Intent(Intent.ACTION_DIAL).apply {
                    data = Uri.parse("tel:${assistance.phone}")
                }
                startActivity(intent)
            }

        }

    }

}
