/*
 * Shows the terms text loaded by TycAssistanceViewModel, with a progress bar and scroll dimming
 * driven by its DataState. A fixed phrase in the text becomes a link that uses a custom scheme.
 * When an intent with that scheme reaches onNewIntent, the activity opens TermsActivity.
 */
package co.nornevan.assistance.ui

import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.widget.TextView

import androidx.core.widget.ContentLoadingProgressBar
import androidx.core.widget.NestedScrollView

import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.feature.toHtml
import co.com.nornevan.terms.display.TermsActivity
import co.nornevan.assistance.R

import java.util.regex.Pattern

import org.koin.androidx.viewmodel.ext.android.viewModel

class TycAssistanceActivity : MoniActivity() {

    private lateinit var lblTyc: TextView
    private lateinit var progressBar: ContentLoadingProgressBar
    private lateinit var scroll: NestedScrollView
    private val viewModel by viewModel<TycAssistanceViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tyc_assistance)
        init(findToolbar(), getString(R.string.moni_assistence))

        lblTyc = findViewById(R.id.lblTyc)
        progressBar = findViewById(R.id.progressBar)
        scroll = findViewById(R.id.scroll)

        viewModel.state.observe(this) {
            // Only the first true flag is handled, checked in the order loading, success, error; a
            // state with no flag set changes nothing.
            when {
                it.isLoading -> {
                    progressBar.show()
                    scroll.alpha = 0.2f
                }
                it.isSuccess -> {
                    progressBar.hide()
                    scroll.alpha = 1f
                }
                it.isError -> {
                    progressBar.hide()
                    showUnexpectedErrorDialogAndFinish()
                }
            }
        }

        viewModel.terms.observe(this) {
            val scheme = "moni-co-terms:"
            lblTyc.text = it.toHtml()
            val pattern = Pattern.compile("Ver Términos y Condiciones generales")
            // Each match of the phrase gets a link whose URL is the scheme followed by the matched
            // text.
            Linkify.addLinks(lblTyc, pattern, scheme)
            lblTyc.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, so coming back to the screen shows the progress bar again and
        // reloads the terms.
        viewModel.fetchTerms()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val scheme = intent.scheme
        // The scheme is compared without the trailing colon that was used when the links were
        // built.
        if ("moni-co-terms" == scheme) {
            startActivity(Intent(this, TermsActivity::class.java))
        }
    }
}
