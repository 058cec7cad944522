/*
 * Lets the user set a new password from a recovery link token. The token is read from the fragment
 * arguments in onCreate, and both inputs go to PasswordRecoveryChangeViewModel when accept is
 * pressed. The view model's state stream toggles the progress bar and either navigates to the
 * success screen or reports an unexpected error. Separate error streams mark each input, or move
 * to the broken-link screen for a rejected token.
 */
package co.com.nornevan.login.recovery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.widget.ContentLoadingProgressBar
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import co.com.nornevan.feature.ui.edit.MoniTextInput
import co.com.nornevan.feature.ui.edit.addTextChangedListener
import co.com.nornevan.feature.ui.setupScrollToViewListener
import co.com.nornevan.login.R
import org.koin.androidx.viewmodel.ext.android.viewModel

class PasswordRecoveryChangeFragment : Fragment() {

    // Variables
    private lateinit var progressBar: ContentLoadingProgressBar
    private lateinit var txtPassword: MoniTextInput
    private lateinit var txtConfirmPass: MoniTextInput
    private lateinit var btnAccept: Button
    private val viewModel: PasswordRecoveryChangeViewModel by viewModel()
    private var token: String? = null

    companion object {
        private const val TOKEN_PARAM = "token"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Drop trailing slashes from the token argument
        token = arguments?.get(TOKEN_PARAM).toString()
            .run {
                // For example "abc//" gives indexOfLast 2 and substring(0, 3) "abc"; a token made
                // only of slashes gives -1 + 1 = 0, so the result is empty.
                substring(
                    0,
                    indexOfLast { it != '/' } + 1
                )
            }

        // Observing before the views exist works because LiveData only delivers while the owner is
        // at least started, which comes after onCreateView has filled the lateinit fields these
        // observers use.
        viewModel.state.observe(this, Observer { state ->
            when {
                state.isLoading -> showLoading()
                state.isSuccess -> findNavController().navigate(
                    PasswordRecoveryChangeFragmentDirections.actionPasswordRecoveryChangeFragmentToPasswordRecoverySuccessFragment()
                )
                state.isError -> {
                    hideLoading()
                    // Only an error without a message opens the dialog, and the cast requires the
                    // host activity to be a RecoverPasswordActivity.
                    if (state.message == null) {
                        (activity as RecoverPasswordActivity).showUnexpectedErrorDialog()
                    }
                }
            }
        })

        viewModel.passwordError.observe(this, Observer {
            hideLoading()
            txtPassword.setError(it)
        })

        viewModel.confirmPasswordError.observe(this, Observer {
            hideLoading()
            txtConfirmPass.setError(it)
        })

        viewModel.tokenError.observe(this, Observer {
            hideLoading()
            if (it) {
                onBrokenLink()
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_password_recovery_change, container, false)
            .apply {

                // Buttons
                btnAccept = findViewById<Button>(R.id.btnAccept)
                    .apply {
                        setOnClickListener {
                            hideKeyboard(this)
                            // Without a token the click does nothing beyond hiding the keyboard.
                            token?.let {
                                viewModel.changePassword(it, txtPassword.toString(), txtConfirmPass.toString())
                            }
                        }
                    }

                progressBar = findViewById(R.id.progressBar)

                // Inputs
                txtPassword = findViewById(R.id.txtPassword)
                txtConfirmPass = findViewById(R.id.txtConfirmPass)
                val inputs = arrayOf<MoniTextInput>(txtPassword, txtConfirmPass)
                for (item in inputs) {
                    item.addTextChangedListener { afterTextChangedAction() }
                }

                // Scroll
                findViewById<NestedScrollView>(R.id.scroll)
                    .setupScrollToViewListener(txtPassword, txtConfirmPass)
            }
    }

    private fun afterTextChangedAction() {
        // Runs after each edit of either input, so accept is enabled only while both values are
        // non-blank; hideLoading re-enables it regardless of the inputs.
        btnAccept.isEnabled = txtPassword.toString().isNotBlank() && txtConfirmPass.toString().isNotBlank()
    }

    private fun showLoading() {
        progressBar.show()
        btnAccept.isEnabled = false
    }

    private fun hideLoading() {
        progressBar.hide()
        btnAccept.isEnabled = true
    }

    private fun onBrokenLink() {
        findNavController().navigate(
            PasswordRecoveryChangeFragmentDirections.actionPasswordRecoveryChangeFragmentToPasswordRecoveryBrokenLinkFragment()
        )
    }

}
