/*
 * Drives the sign-up form: three inputs for an email and two passwords, a continue button, and a
 * progress bar over a scrolling container. Text changes re-check all three inputs and enable the
 * button only when each reports itself valid. A click, or the keyboard's done action on the last
 * field, passes the three inputs to the view model. The observer then turns each state into UI:
 * loading dims and locks the form, an error shows a dialog or an inline field error, and success
 * opens PersonalDataActivity and closes this screen.
 */
package co.com.nornevan.login.signup

import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import androidx.core.widget.ContentLoadingProgressBar
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.feature.ui.button.MoniBlueButton
import co.com.nornevan.feature.ui.edit.MoniTextInput
import co.com.nornevan.feature.ui.edit.addTextChangedListener
import co.com.nornevan.feature.ui.setupScrollToViewListener
import co.com.nornevan.login.R
import co.com.nornevan.login.personal.PersonalDataActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

class SignUpActivity : MoniActivity() {

    /**
     * Resolved lazily through Koin and scoped to this activity, so its state survives
     * configuration changes.
     */
    private val viewModel: SignUpViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setUpView and setUpObservers, since both look up views from this
        // layout.
        setContentView(R.layout.activity_sign_up)
        init(findToolbar(), getString(R.string.create_an_account), false)
        setUpView()
        setUpObservers()
    }

    private fun setUpObservers() {
        val progressBar = findViewById<ContentLoadingProgressBar>(R.id.progressBar)
        // The when checks flags in order, so a state with isLoading set is treated as loading
        // whatever else it carries.
        viewModel.state.observe(this, Observer {
            when {
                it.isLoading -> {
                    progressBar.show()
                    // Dims the form to 20% opacity and disables the button, so it cannot be
                    // submitted again while a request runs.
                    findViewById<NestedScrollView>(R.id.scroll).alpha = 0.2f
                    findViewById<MoniBlueButton>(R.id.btnContinue).isEnabled = false
                }
                it.isError -> {
                    progressBar.hide()
                    findViewById<NestedScrollView>(R.id.scroll).alpha = 1f
                    // A null or blank message means there is nothing to show next to a field, so a
                    // generic dialog is used instead.
                    if (it.message.isNullOrBlank())
                        showUnexpectedErrorDialog()
                    else
                        handleErrorForInputs(it.field, it.message)
                    // Re-enabled so the user can correct the input and submit again.
                    findViewById<MoniBlueButton>(R.id.btnContinue).isEnabled = true
                }
                it.isSuccess -> {
                    progressBar.hide()
                    findViewById<NestedScrollView>(R.id.scroll).alpha = 1f
                    findViewById<MoniBlueButton>(R.id.btnContinue).isEnabled = true
                    startActivity(Intent(this, PersonalDataActivity::class.java))
                    // Closes this activity and those below it in the task that share its affinity,
                    // so Back does not lead back to the sign-up form.
                    finishAffinity()
                }
            }
        })
    }

    private fun handleErrorForInputs(field: String?, message: String?) {
        // Each branch sets the error on one input, focuses it and clears the other two, so only
        // one error shows at a time. Form-wide errors go on the email field. Any other field name
        // changes nothing, so its message is not shown.
        when (field) {
            "email", "non_field_errors" -> {
                findViewById<MoniTextInput>(R.id.txtEmail).error = message
                findViewById<MoniTextInput>(R.id.txtEmail).requestFocus()
                findViewById<MoniTextInput>(R.id.txtPass).error = null
                findViewById<MoniTextInput>(R.id.txtConfirmPass).error = null
            }
            "password1" -> {
                findViewById<MoniTextInput>(R.id.txtPass).error = message
                findViewById<MoniTextInput>(R.id.txtPass).requestFocus()
                findViewById<MoniTextInput>(R.id.txtEmail).error = null
                findViewById<MoniTextInput>(R.id.txtConfirmPass).error = null
            }
            "password2" -> {
                findViewById<MoniTextInput>(R.id.txtConfirmPass).error = message
                findViewById<MoniTextInput>(R.id.txtConfirmPass).requestFocus()
                findViewById<MoniTextInput>(R.id.txtEmail).error = null
                findViewById<MoniTextInput>(R.id.txtPass).error = null
            }
            else -> {
            }
        }
    }

    private fun setUpView() {
        // Consumes only the done action, treating it as a tap on continue. Other actions return
        // false and fall through to the default handling.
        findViewById<MoniTextInput>(R.id.txtConfirmPass).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                findViewById<MoniBlueButton>(R.id.btnContinue).performClick()
                true
            } else
                false
        }
        findViewById<MoniBlueButton>(R.id.btnContinue).setOnClickListener {
            viewModel.signUp(
                findViewById<MoniTextInput>(R.id.txtEmail).toString(),
                findViewById<MoniTextInput>(R.id.txtPass).toString(),
                findViewById<MoniTextInput>(R.id.txtConfirmPass).toString()
            )
        }
        findViewById<NestedScrollView>(R.id.scroll).setupScrollToViewListener(
            findViewById<MoniTextInput>(R.id.txtEmail),
            findViewById<MoniTextInput>(R.id.txtPass),
            findViewById<MoniTextInput>(R.id.txtConfirmPass)
        )
        setTextWatcher()
    }

    private fun setTextWatcher() {
        // The button starts disabled and only the watchers below can enable it.
        findViewById<MoniBlueButton>(R.id.btnContinue).isEnabled = false
        findViewById<MoniTextInput>(R.id.txtEmail).addTextChangedListener {
            afterTextAction()
        }
        findViewById<MoniTextInput>(R.id.txtPass).addTextChangedListener {
            afterTextAction()
        }
        findViewById<MoniTextInput>(R.id.txtConfirmPass).addTextChangedListener {
            afterTextAction()
        }
    }

    private fun afterTextAction() {
        // Runs on every text change in any of the three inputs. For example, a valid email and
        // password with an empty confirmation leave the button disabled.
        findViewById<MoniBlueButton>(R.id.btnContinue).isEnabled =
            findViewById<MoniTextInput>(R.id.txtEmail).isValid() &&
            findViewById<MoniTextInput>(R.id.txtPass).isValid() &&
            findViewById<MoniTextInput>(R.id.txtConfirmPass).isValid()
    }

}
