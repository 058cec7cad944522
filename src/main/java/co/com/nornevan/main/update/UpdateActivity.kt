package co.com.nornevan.main.update

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.feature.ui.button.MoniRoundButton
import co.com.nornevan.main.R

class UpdateActivity : MoniActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update)

        findViewById<MoniRoundButton>(R.id.btnUpdate).setOnClickListener {
            toPlayStore()
        }
    }

    private fun toPlayStore() {
        // Any Throwable from the first startActivity leads to the web link, not only a missing
        // handler.
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$packageName")
                )
            )
        } catch (e: Throwable) {
            // No app handles market:// links, fall back to the web store
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
                )
            )
        }
    }
}
