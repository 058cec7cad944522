/*
 * Shows a screen where the user enters a PIN sent to an email address, passes confirm and resend
 * requests to EmailPinValidationViewModel, and reflects its two state streams in the views. Views
 * and listeners are set up in onCreateView, while the state observers are registered earlier in
 * onCreate and update those views when states arrive. A successful confirmation closes the host
 * activity with RESULT_OK. A failed one opens EmailPinErrorActivity, whose result either requests
 * a new PIN or closes the host with RESULT_CANCELED.
 */
package co.com.nornevan.email.validate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import co.com.nornevan.email.R
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.feature.ui.edit.MoniTextInput
import co.com.nornevan.feature.ui.edit.addTextChangedListener
import co.com.nornevan.feature.ui.setupScrollToViewListener
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.KoinComponent

class EmailPinValidationFragment : Fragment(), KoinComponent {

    companion object {
        /**
         * Request code for EmailPinErrorActivity; onActivityResult acts only on results carrying
         * this value.
         */
        const val ACTIVITY_PIN_ERROR = 100
        const val EXTRA_EMAIL_ADDRESS = "extra_email_address"
        const val EXTRA_EMAIL_ID = "extra_email_id"


        @JvmStatic
        fun newInstance(
            emailId: Int,
            email: String
        ): EmailPinValidationFragment {
            // Stores the id and address in the fragment's arguments, under the same keys that
            // onCreateView reads from the host activity's intent.
            val f = EmailPinValidationFragment()
            val b = Bundle()
            b.putInt(EXTRA_EMAIL_ID, emailId)
            b.putString(EXTRA_EMAIL_ADDRESS, email)
            f.arguments = b
            return f
        }
    }

    private val viewModel: EmailPinValidationViewModel by viewModel()

    lateinit var btnResend: TextView
    lateinit var scroll: NestedScrollView
    private lateinit var btnAdd: Button
    lateinit var txtPin: MoniTextInput
    lateinit var progressBar: ContentLoadingProgressBar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_send_email_validation, container, false)
        btnResend = view.findViewById(R.id.lblResend)
        progressBar = view.findViewById(R.id.progressBar)


        // The id, address and resend-on-start flag come from the host activity's intent; a missing
        // id falls back to 0 and a missing flag to false.
        val intent = requireActivity().intent
        val extraResendOnStart = intent.getBooleanExtra("extra_resend_on_start", false)
        val extraEmailId = intent.getIntExtra(EXTRA_EMAIL_ID, 0)
        val extraEmailAddress = intent.getStringExtra(EXTRA_EMAIL_ADDRESS)
        view.findViewById<TextView>(R.id.lblSubtitle).text = String.format(getString(R.string.do_it_by_sending_pin), extraEmailAddress)
        btnAdd = view.findViewById(R.id.btnAdd)
        // The listener runs only after onCreateView returns, so txtPin is already assigned when it
        // is read.
        btnAdd.setOnClickListener {
            hideKeyboard()
            viewModel.confirm(extraEmailId, txtPin.toString())
        }
        txtPin = view.findViewById(R.id.txtPin)
        txtPin.addTextChangedListener { afterTextChangedAction() }
        scroll = view.findViewById(R.id.scroll)
        scroll.setupScrollToViewListener(arrayOf(txtPin))

        btnResend.setOnClickListener { viewModel.resend() }

        // The email id is set before the optional resend, which takes no arguments of its own.
        viewModel.setEmailId(extraEmailId)
        if(extraResendOnStart) viewModel.resend()
        return view
    }

    /**
     * Hide keyboard when validation starts, focus is not needed anymore.
     */
    internal fun hideKeyboard() {
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        val view = activity?.currentFocus
        if (view != null) {
            val inputManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            inputManager?.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * On each keystroke user input will be analysed to determine valid state of button.
     */
    private fun afterTextChangedAction() {
        btnAdd.isEnabled = txtPin.isValid()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loading dims the form to 0.2 alpha, disables resend and shows the spinner; success and
        // error restore all three. An error with a message shows a dialog whose positive action
        // closes the activity; otherwise a generic error dialog appears.
        viewModel.sendPinState.observe(this) {

            if(it.isLoading) {
                scroll.alpha = 0.2f
                btnResend.isEnabled = false
                progressBar.show()
            } else if(it.isSuccess) {
                scroll.alpha = 1.0f
                btnResend.isEnabled = true
                progressBar.hide()
            } else if(it.isError) {

                scroll.alpha = 1.0f
                btnResend.isEnabled = true
                progressBar.hide()
                if (it.message != null) {
                    (requireActivity() as MoniActivity).showMoniDialog(it.message, positiveAction = {
                        requireActivity().finish()
                    })
                } else {
                    (requireActivity() as MoniActivity).showUnexpectedErrorDialog()
                }
            }
        }

        // Follows the same pattern as sending, but also toggles btnAdd and clears the PIN error
        // while loading and on success.
        viewModel.confirmationState.observe(this) {

            if(it.isLoading) {
                scroll.alpha = 0.2f
                btnResend.isEnabled = false
                btnAdd.isEnabled = false
                txtPin.setError(null)
                progressBar.show()
            } else if(it.isSuccess) {
                scroll.alpha = 1.0f
                btnResend.isEnabled = true
                btnAdd.isEnabled = true
                txtPin.setError(null)
                progressBar.hide()


                // Reports success to the caller of the host activity and closes it.
                requireActivity().setResult(Activity.RESULT_OK)
                requireActivity().finish()
            } else if(it.isError) {
                scroll.alpha = 1.0f
                btnResend.isEnabled = true
                btnAdd.isEnabled = true
                progressBar.hide()

                // EmailPinErrorActivity lets the user choose what happens next; the answer arrives
                // in onActivityResult under ACTIVITY_PIN_ERROR.
                val intent = Intent(context, EmailPinErrorActivity::class.java)
                startActivityForResult(intent, ACTIVITY_PIN_ERROR)
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == ACTIVITY_PIN_ERROR ) {
            // Any result other than RESULT_OK, including RESULT_CANCELED from a back press, takes
            // the leaving branch.
            if(resultCode == Activity.RESULT_OK) {
                // user choose to generate a new pin
                viewModel.resend()
            } else {
                // user choose to leave
                requireActivity().setResult(Activity.RESULT_CANCELED)
                requireActivity().finish()
            }
        }
    }
}
