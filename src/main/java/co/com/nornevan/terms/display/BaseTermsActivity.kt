/*
 * Base for screens that render an HTML document: onCreate sets the layout and toolbar, watches the
 * view model's state to show or hide the progress bar or an error dialog, and pushes each emitted
 * HTML string into the WebView. Only after that does it ask the subclass to request the document.
 */
package co.com.nornevan.terms.display

import android.os.Bundle
import android.webkit.WebView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.terms.R
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class BaseTermsActivity:MoniActivity() {

    protected val viewModel by viewModel<TermsViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms)
        // toolbarTitle() runs here, so any subclass field it reads must be set before
        // super.onCreate.
        init(findToolbar(), toolbarTitle(), false)
        val progress = findViewById<ContentLoadingProgressBar>(R.id.progressBar)
        viewModel.state.observe(this, Observer {
            when {
                it.isLoading -> {
                    progress.show()
                }
                it.isSuccess -> {
                    progress.hide()
                }
                it.isError -> {
                    progress.hide()
                    showUnexpectedErrorDialog()
                }
            }
        })
        viewModel.html.observe(this, Observer { onSuccess(it) })
        requestHtml()
    }

    private fun onSuccess(terms: String) {
        val webView = findViewById<WebView>(R.id.webView)
        // Null base and history URLs; the string is read as UTF-8 HTML.
        webView.loadDataWithBaseURL(null, terms, "text/html", "UTF-8", null)
    }

    abstract fun requestHtml()

    abstract fun toolbarTitle(): String
}
