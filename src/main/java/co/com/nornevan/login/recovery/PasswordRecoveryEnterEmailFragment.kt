/*
 * Collects the email for password recovery, enables the next button only while the text looks like
 * an email address, and asks PasswordRecoveryEnterEmailViewModel to send the recovery key. The
 * ViewModel is obtained lazily from Koin. Its state and emailError streams are observed from
 * onCreate with the fragment as lifecycle owner, and they drive the button, the progress bar and
 * navigation. Success moves to method selection, an email error moves to the email error screen,
 * and an error with no message opens the activity's unexpected-error dialog.
 */
package co.com.nornevan.login.recovery

import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import co.com.nornevan.feature.ui.button.MoniBlueButton
import co.com.nornevan.feature.ui.edit.MoniTextInput
import co.com.nornevan.feature.ui.edit.addTextChangedListener
import co.com.nornevan.login.R
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.KoinComponent

class PasswordRecoveryEnterEmailFragment : Fragment(), KoinComponent {

    /**
     * Set in onCreateView and read by the state observer to show or hide loading.
     */
    private lateinit var progressBar : ContentLoadingProgressBar

    internal val viewModel: PasswordRecoveryEnterEmailViewModel by lazy {
        getViewModel<PasswordRecoveryEnterEmailViewModel>()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_password_recovery_enter_email, container, false)
        val txtEmail = view.findViewById<MoniTextInput>(R.id.txtEmail)

        txtEmail.addTextChangedListener {
            toggleButton()
        }

        view.findViewById<Button>(R.id.btnNext).setOnClickListener {
            hideKeyboard(view)
            viewModel.sendPasswordRecoveryKey(txtEmail.toString())
        }

        progressBar = view.findViewById(R.id.progressBar)
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.state.observe(this, Observer { dataState ->
            when {
                dataState.isLoading -> {
                    requireView().findViewById<MoniBlueButton>(R.id.btnNext).isEnabled = false
                    progressBar.show()
                }
                dataState.isError -> {
                    requireView().findViewById<MoniBlueButton>(R.id.btnNext).isEnabled = true
                    progressBar.hide()
                    // Only an error without a message opens the generic dialog, and the cast
                    // requires the host activity to be RecoverPasswordActivity.
                    if (dataState.message == null) {
                        (activity as RecoverPasswordActivity).showUnexpectedErrorDialog()
                    }
                }
                dataState.isSuccess -> toMethod()
            }
        })
        viewModel.emailError.observe(this, Observer { message ->
            if(message != null) toEmailError()
        })
    }

    private fun toMethod() {
        findNavController().navigate(
            PasswordRecoveryEnterEmailFragmentDirections.actionPasswordRecoveryStep1ToPasswordRecoverySelectMethodFragment()
        )
    }

    private fun toEmailError() {
        findNavController().navigate(
            PasswordRecoveryEnterEmailFragmentDirections.actionPasswordRecoveryStep1ToPasswordRecoveryEmailErrorFragment()
        )
    }

    private fun toggleButton() {
        val view = requireView()
        val txtEmail = view.findViewById<MoniTextInput>(R.id.txtEmail)
        view.findViewById<MoniBlueButton>(R.id.btnNext).isEnabled =
            Patterns.EMAIL_ADDRESS.matcher(txtEmail.toString().trim { it <= ' ' }).matches()
    }

    companion object {
        @JvmStatic
        fun newInstance() = PasswordRecoveryEnterEmailFragment()
    }
}
