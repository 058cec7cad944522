/*
 * Shows the list of assistance entries as buttons, driven by AssistanceViewModel's LiveData.
 * onCreate registers an observer on the load state and one on the list, and only then starts the
 * fetch, so no emission goes by before anyone is listening. Tapping a button opens
 * AssistanceDetailActivity with that entry.
 */
package co.nornevan.assistance.ui

import android.os.Bundle
import android.widget.LinearLayout
import androidx.core.widget.ContentLoadingProgressBar
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.feature.gone
import co.com.nornevan.feature.visible
import co.nornevan.assistance.R
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.KoinComponent

class AssistanceActivity : MoniActivity(), KoinComponent {

    private val viewModel: AssistanceViewModel by viewModel()
    private lateinit var progressBar: ContentLoadingProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assistances)
        findToolbar().init(getString(R.string.moni_assistence))
        progressBar = findViewById(R.id.progressBar)

        viewModel.state.observe(this, Observer {
            // The branches are checked in order, so isLoading wins over the other flags. If no
            // flag is set, the screen is left as it is.
            when {
                it.isLoading -> {
                    progressBar.show()
                    findViewById<NestedScrollView>(R.id.scroll).gone()
                }
                it.isSuccess -> {
                    progressBar.hide()
                    findViewById<NestedScrollView>(R.id.scroll).visible()
                }
                it.isError -> {
                    progressBar.hide()
                    showUnexpectedErrorDialogAndFinish()
                }
            }
        })

        viewModel.assistanceList.observe(this, Observer {

            // Clearing first makes each new list replace the old buttons. Two emissions of 3 items
            // give 3 buttons, not 6.
            findViewById<LinearLayout>(R.id.layoutButtons).removeAllViews()

            // map is used only for its side effect of adding views, and its result is dropped.
            it.map { assistance ->
                findViewById<LinearLayout>(R.id.layoutButtons).addView(
                    AssistanceButton(this).apply {
                        setText(assistance.title)
                        // When an entry has no icon, the button keeps whatever image its layout
                        // sets.
                        assistance.icon?.let { icon -> setIcon(icon) }
                        setOnClickListener { AssistanceDetailActivity.start(this@AssistanceActivity, assistance) }
                    }
                )
            }
        })

        // This comes after both observe calls so that the first state and list updates reach the
        // observers.
        viewModel.fetchAssistanceList()
    }

}
