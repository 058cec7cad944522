/*
 * Shows the change-password form and mirrors ChangePasswordViewModel's LiveData onto it. onCreate
 * inflates the layout and registers the observers before wiring the views, and the accept button
 * sends both inputs' toString() values to viewModel.changePassword. The state stream drives the
 * loading overlay, navigation to the success screen or the unexpected-error dialog, while the two
 * error streams put field messages on the inputs. Text watchers keep the accept button enabled
 * only while both inputs are non-blank.
 */
package co.com.nornevan.profile.password

import android.content.Intent
import android.os.Bundle
import androidx.core.widget.ContentLoadingProgressBar
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.feature.ui.button.MoniBlueButton
import co.com.nornevan.feature.ui.edit.MoniTextInput
import co.com.nornevan.feature.ui.edit.addTextChangedListener
import co.com.nornevan.feature.ui.setupScrollToViewListener
import co.com.nornevan.profile.R
import org.koin.androidx.viewmodel.ext.android.viewModel

class ChangePasswordActivity : MoniActivity() {

    /**
     * Obtained through Koin's viewModel delegate, so the instance outlives configuration changes
     * and its LiveData replays the last value to the new observers.
     */
    private val viewModel: ChangePasswordViewModel by viewModel()
    /**
     * Assigned in onCreate before the observers are registered, because showLoading and
     * hideLoading use it.
     */
    private lateinit var progressBar: ContentLoadingProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        init(findToolbar(), getString(R.string.change_password), false)

        progressBar = findViewById(R.id.progressBar)

        val scroll = findViewById<NestedScrollView>(R.id.scroll)
        scroll.setupScrollToViewListener(
            findViewById(R.id.txtPassword),
            findViewById(R.id.txtConfirmPass)
        )

        setUpObservers()
        setUpViews()
    }

    private fun setUpObservers() {
        viewModel.state.observe(this, Observer { state ->
            when {
                state.isLoading -> {
                    showLoading()
                }
                // finish drops the form so it is not left beneath the success screen.
                state.isSuccess -> {
                    startActivity(Intent(this, ChangePasswordSuccessActivity::class.java))
                    finish()
                }
                // Only a null message opens the generic dialog; an error that carries a message
                // just restores the form.
                state.isError -> {
                    hideLoading()
                    if (state.message == null) {
                        showUnexpectedErrorDialog()
                    }
                }
            }
        })

        // Every emission, including the null sent to clear this field, ends the loading state and
        // then sets or clears this input's error.
        viewModel.passwordError.observe(this, Observer { message ->
            hideLoading()
            findViewById<MoniTextInput>(R.id.txtPassword).error = message
        })

        viewModel.confirmPasswordError.observe(this, Observer { message ->
            hideLoading()
            findViewById<MoniTextInput>(R.id.txtConfirmPass).error = message
        })
    }

    private fun setUpViews() {
        findViewById<MoniBlueButton>(R.id.btnAccept).setOnClickListener {
            viewModel.changePassword(
                findViewById<MoniTextInput>(R.id.txtPassword).toString(),
                findViewById<MoniTextInput>(R.id.txtConfirmPass).toString()
            )
        }

        // Both inputs re-check the button after each edit, so clearing either one disables it.
        listOf<MoniTextInput>(
            findViewById(R.id.txtPassword),
            findViewById(R.id.txtConfirmPass)
        ).forEach { input ->
            input.addTextChangedListener { afterTextChangedAction() }
        }

        findViewById<NestedScrollView>(R.id.scroll).setupScrollToViewListener(
            findViewById(R.id.txtPassword),
            findViewById(R.id.txtConfirmPass)
        )
    }

    /**
     * For example, a password of "abc" with a confirmation of only spaces leaves the button
     * disabled, since isNotBlank is false for whitespace.
     */
    private fun afterTextChangedAction() {
        findViewById<MoniBlueButton>(R.id.btnAccept).isEnabled =
            findViewById<MoniTextInput>(R.id.txtPassword).toString().isNotBlank()
                    && findViewById<MoniTextInput>(R.id.txtConfirmPass).toString().isNotBlank()
    }

    private fun showLoading() {
        progressBar.show()
        findViewById<NestedScrollView>(R.id.scroll).alpha = 0.2f
        // Disabling the button blocks a second request while one is in flight.
        findViewById<MoniBlueButton>(R.id.btnAccept).isEnabled = false
    }

    private fun hideLoading() {
        progressBar.hide()
        findViewById<NestedScrollView>(R.id.scroll).alpha = 1.0f
        // This re-enables the button even when a field is blank; the next text change recomputes
        // it through afterTextChangedAction.
        findViewById<MoniBlueButton>(R.id.btnAccept).isEnabled = true
    }
}
