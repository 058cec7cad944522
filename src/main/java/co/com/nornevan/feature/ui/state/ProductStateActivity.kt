/*
 * Shows a full-screen result with a title, a subtitle, an optional icon and a toolbar title, all
 * taken from intent extras. Callers open it through start, which writes every extra. onCreate
 * binds the views first, then reads the extras and hands them to setUpView. The back-to-home
 * button simply closes the screen.
 */
package co.com.nornevan.feature.ui.state

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.core.content.ContextCompat
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.feature.R
import co.com.nornevan.feature.ui.button.MoniRoundButton
import co.com.nornevan.feature.ui.textview.MoniSubtitleTextView
import co.com.nornevan.feature.ui.textview.MoniTitleTextView

class ProductStateActivity : MoniActivity() {

    private lateinit var lblTitle: MoniTitleTextView
    private lateinit var lblSubtitle: MoniSubtitleTextView
    private lateinit var btnBackToHome: MoniRoundButton

    private lateinit var imgIcon: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_state)
        lblTitle = findViewById(R.id.lblTitle)
        lblSubtitle = findViewById(R.id.lblSubtitle)
        imgIcon = findViewById(R.id.imgIcon)
        btnBackToHome = findViewById<MoniRoundButton>(R.id.btnBackToHome).also {
            it.setOnClickListener { finish() }
        }
        // The view is filled only when all four extras are present. Otherwise the labels keep
        // whatever the layout defines and the toolbar is not set up. A missing string value falls
        // back to empty text.
        intent?.run {
            if (hasExtra(EXTRA_TITLE) && hasExtra(EXTRA_SUBTITLE) && hasExtra(EXTRA_ICON) && hasExtra(EXTRA_TOOLBAR_TITLE)) {
                setUpView(
                    getStringExtra(EXTRA_TITLE) ?: "",
                    getStringExtra(EXTRA_SUBTITLE) ?: "",
                    getIntExtra(EXTRA_ICON, 0),
                    getStringExtra(EXTRA_TOOLBAR_TITLE) ?: ""
                )
            }
        }
    }

    private fun setUpView(title: String, subtitle: String, icon: Int, toolbarTitle: String) {
        init(findToolbar(), toolbarTitle, false)
        lblTitle.setText(title)
        lblSubtitle.setText(subtitle)
        // Zero means no icon, so the layout's own image stays. For example, calling start with a
        // null icon stores a null extra, which getIntExtra reads back as the default 0.
        if (icon != 0) {
            imgIcon.setImageDrawable(ContextCompat.getDrawable(this, icon))
        }
    }

    companion object {

        const val EXTRA_TITLE = "extra_title"
        const val EXTRA_SUBTITLE = "extra_subtitle"
        const val EXTRA_ICON = "extra_icon"
        const val EXTRA_TOOLBAR_TITLE = "extra_toolbar_title"

        fun start(
            context: Context,
            title: String = "",
            subtitle: String = "",
            icon: Int?,
            toolbarTitle: String = ""
        ) {
            // All four extras are always written, so the hasExtra check in onCreate passes for
            // screens opened this way.
            context.startActivity(
                Intent(context, ProductStateActivity::class.java)
                    .putExtra(EXTRA_TITLE, title)
                    .putExtra(EXTRA_SUBTITLE, subtitle)
                    .putExtra(EXTRA_ICON, icon)
                    .putExtra(EXTRA_TOOLBAR_TITLE, toolbarTitle)
            )
        }
    }
}
