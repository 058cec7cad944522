/*
 * Collects an email address and its confirmation, and allows submission only while both match the
 * platform address pattern. Submitted values go to AddEmailViewModel, whose state drives a dimmed
 * loading view, or an error shown on the email field or as a dialog. Its addedEmail result either
 * finishes the host activity when the address is already confirmed, or opens ValidateEmailActivity
 * with the address id and text. Observers are registered in onCreate, before onCreateView binds
 * the lateinit views. LiveData only delivers once the fragment is started, which comes after the
 * views exist.
 */
package co.com.nornevan.email.add

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.widget.ContentLoadingProgressBar
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import co.com.nornevan.email.R
import co.com.nornevan.email.validate.ValidateEmailActivity
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.feature.ui.edit.MoniTextInput
import co.com.nornevan.feature.ui.edit.addTextChangedListener
import co.com.nornevan.feature.ui.setupScrollToViewListener
import co.com.nornevan.model.profile.EmailAddress
import org.koin.androidx.viewmodel.ext.android.viewModel

class AddEmailFragment : Fragment() {

    private val viewModel: AddEmailViewModel by viewModel()

    private lateinit var scroll: NestedScrollView
    private lateinit var txtEmail: MoniTextInput
    private lateinit var txtConfirmEmail: MoniTextInput
    private lateinit var btnAdd: Button
    private lateinit var progressBar: ContentLoadingProgressBar

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_add_email, container, false)
        scroll = view.findViewById(R.id.scroll)
        txtEmail = view.findViewById(R.id.txtEmail)
        txtConfirmEmail = view.findViewById(R.id.txtConfirmEmail)
        btnAdd = view.findViewById(R.id.btnAdd)
        progressBar = view.findViewById(R.id.progressBar)

        scroll.setupScrollToViewListener(txtEmail, txtConfirmEmail)

        // Both fields run the same check, so editing either one re-evaluates the button.
        txtEmail.addTextChangedListener {
            afterTextChangedAction()
        }

        txtConfirmEmail.addTextChangedListener {
            afterTextChangedAction()
        }

        btnAdd.setOnClickListener {
            // The fragment never compares the two values itself, and it passes them as typed,
            // without the trimming used by the enable check.
            viewModel.addEmail(txtEmail.toString(), txtConfirmEmail.toString())
        }

        // In the validation flow only the labels change; the submit path stays the same.
        if (arguments?.getBoolean(AddEmailActivity.EXTRA_VALIDATION_FLOW, false) == true) {
            btnAdd.text = getString(R.string.validate_email)
            txtEmail.hint = getString(R.string.email_label)
            txtConfirmEmail.hint = getString(R.string.confirm_email)
        }

        return view
    }

    // Enables the add button only when both fields hold a well-formed address
    private fun afterTextChangedAction() {
        val email = txtEmail.toString().trim()
        val emailConfirm = txtConfirmEmail.toString().trim()

        val isValid =
            (Patterns.EMAIL_ADDRESS.matcher(email).matches()
                    && Patterns.EMAIL_ADDRESS.matcher(emailConfirm).matches())

        btnAdd.isEnabled = isValid
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel.state.observe(
            this,
            {
                // A state that is neither loading nor error leaves the views as they are.
                when {
                    it.isLoading -> {
                        btnAdd.isEnabled = false
                        progressBar.show()
                        // Dims the form while the request runs and clears any earlier field error.
                        scroll.alpha = 0.2f
                        txtEmail.error = null
                    }
                    it.isError -> {
                        btnAdd.isEnabled = true
                        progressBar.hide()
                        scroll.alpha = 1f

                        // A non-blank message becomes the email field's error, while a null or
                        // blank one falls back to the generic unexpected-error dialog.
                        if (!it.message.isNullOrBlank()) {
                            txtEmail.error = it.message
                        } else {
                            (requireActivity() as MoniActivity).showUnexpectedErrorDialog()
                        }
                    }
                }
            }
        )

        viewModel.addedEmail.observe(
            this,
            {
                // An unconfirmed address goes on to the validation step, while a confirmed one
                // ends the flow without setting a result.
                if (!it.confirmed) {
                    toValidation(it)
                } else {
                    requireActivity().finish()
                }
            }
        )
    }

    private fun toValidation(email: EmailAddress) {
        // The extra keys are string literals, so any change has to be mirrored wherever they are
        // read.
        startActivityForResult(
            Intent(context, ValidateEmailActivity::class.java)
                .putExtra("extra_email_id", email.id)
                .putExtra("extra_email_address", email.email),
            REQUEST_VALIDATE
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any non-OK result, including cancellation, finishes the host with no result. An OK for
        // REQUEST_VALIDATE sets RESULT_OK before finishing, and an OK with another request code
        // does nothing.
        if (resultCode == Activity.RESULT_OK) when (requestCode) {
            REQUEST_VALIDATE -> requireActivity().setResult(Activity.RESULT_OK).also {
                requireActivity().finish()
            }
        } else {
            requireActivity().finish()
        }
    }

    companion object {

        /**
         * Tags the validation launch so onActivityResult can recognise its reply.
         */
        const val REQUEST_VALIDATE = 900
    }
}
