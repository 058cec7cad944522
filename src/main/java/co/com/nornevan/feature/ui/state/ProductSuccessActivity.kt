/*
 * Shows a success screen whose image, title and subtitle come from intent extras, and marks in
 * persistent storage that the rate-app prompt should be shown. The storage provider is injected
 * lazily through Koin and is first used only when the extras are complete. The bottom button just
 * closes the screen.
 */
package co.com.nornevan.feature.ui.state

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.feature.R
import co.com.nornevan.repository.persistence.PersistenceDataProvider

class ProductSuccessActivity: MoniActivity() {

    private val storage: PersistenceDataProvider by getKoin().inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loan_success)
        intent?.run {
            // The rate-app flag is set only when all three extras exist, so a launch without them
            // neither fills the text nor changes storage.
            if (hasExtra(EXTRA_TITLE) && hasExtra(EXTRA_SUBTITLE) && hasExtra(EXTRA_ICON)) {
                setUpView(
                    getStringExtra(EXTRA_TITLE) ?: "",
                    getStringExtra(EXTRA_SUBTITLE) ?: "",
                    getIntExtra(EXTRA_ICON, 0)
                )
                storage.showRateAppFlag = true
            }
        }
    }

    private fun setUpView(title: String, subtitle: String, icon: Int) {
        // 0 is the default for a missing or null icon extra, and in that case the layout's image
        // is kept.
        if (icon != 0) {
            findViewById<ImageView>(R.id.imgSuccess).setImageDrawable(ContextCompat.getDrawable(this, icon))
        }
        findViewById<TextView>(R.id.lblTitle).text = title
        findViewById<TextView>(R.id.lblSubtitle).text = subtitle
        findViewById<Button>(R.id.btnBottom).setOnClickListener { finish() }
    }

    companion object {
        const val EXTRA_TITLE = "extra_title"
        const val EXTRA_SUBTITLE = "extra_subtitle"
        const val EXTRA_ICON = "extra_icon"
    }
}
