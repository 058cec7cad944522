/*
 * Lets the user type the PIN sent to a phone and reacts to a view model that confirms the PIN or
 * resends it. onCreateView binds the views, reads the phone id and number from the arguments,
 * hands the id to the view model and wires the buttons. onCreate observes two state streams:
 * loading dims the form, a failed confirm opens PhonePinErrorActivity for a result, and a
 * successful confirm finishes the host activity with RESULT_OK. onActivityResult turns the error
 * screen's answer into a resend or a back press.
 */
package co.com.nornevan.phone.pin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.core.widget.ContentLoadingProgressBar
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController

import co.com.nornevan.feature.ui.setupScrollToViewListener
import co.com.nornevan.feature.ui.edit.MoniTextInput
import co.com.nornevan.feature.ui.edit.addTextChangedListener
import co.com.nornevan.phone.R

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.KoinComponent

class PhoneVerificationFragment : Fragment(), KoinComponent {

    companion object {
        // Request code and argument keys
        const val ACTIVITY_PIN_ERROR = 100

        const val EXTRA_PHONE_ID = "phone_id"
        const val EXTRA_PHONE_NUMBER = "phone_number"

        /**
         * Stores the id and number under EXTRA_PHONE_ID and EXTRA_PHONE_NUMBER, the keys
         * onCreateView reads back.
         */
        @JvmStatic
        fun newInstance(phoneId: Int, phoneNumber: String): PhoneVerificationFragment {
            val fragment = PhoneVerificationFragment()
            val arguments = Bundle()
            arguments.putInt(EXTRA_PHONE_ID, phoneId)
            arguments.putString(EXTRA_PHONE_NUMBER, phoneNumber)
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * Resolved lazily through Koin's viewModel delegate on first access.
     */
    internal val viewModel: PhoneVerificationViewModel by viewModel()

    /**
     * Set in onCreateView but used by the observers registered in onCreate; LiveData delivers only
     * once the fragment is started, which is after its view exists.
     */
    private lateinit var btnAdd: Button
    private lateinit var lblSubtitle: TextView
    private lateinit var txtPin: MoniTextInput
    private lateinit var progressBar: ContentLoadingProgressBar
    private lateinit var scroll : NestedScrollView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_phone_verification, container, false).apply {
            lblSubtitle = findViewById(R.id.lblSubtitle)
            txtPin = findViewById(R.id.txtPin)
            btnAdd = findViewById(R.id.btnAdd)
            progressBar = findViewById(R.id.progressBar)
            scroll = findViewById(R.id.scroll)
        }

        // The prompt and the number are joined with one space, e.g. "<prompt> 3001234567".
        lblSubtitle.text = "${root.context.getString(R.string.now_enter_pin)} ${arguments?.get(EXTRA_PHONE_NUMBER)}"

        // Keeps the add button enabled only while the PIN input reports itself valid.
        txtPin.addTextChangedListener { afterTextChangedAction() }

        // The cast throws if the arguments hold no Int under EXTRA_PHONE_ID, so the fragment must
        // be built through newInstance or an equal bundle.
        val phoneId = arguments?.get(EXTRA_PHONE_ID) as Int

        viewModel.setPhoneId(phoneId)

        // The outcome comes back through viewModel.state, not from this call.
        btnAdd.setOnClickListener { viewModel.confirm(phoneId, txtPin.toString()) }

        root.findViewById<TextView>(R.id.lblResend)
            .setOnClickListener { toResendPin() }

        // Leaves through the activity's back handling, the same path a non-OK answer from the
        // error screen takes.
        root.findViewById<TextView>(R.id.lblAddAnother)
            .setOnClickListener { requireActivity().onBackPressed() }

        setupScrollToViewListener(scroll, txtPin)
        return root
    }

    private fun afterTextChangedAction() {
        btnAdd.isEnabled = txtPin.isValid()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The when checks loading first, then error, then success, and does nothing if no flag is
        // set.
        viewModel.state.observe(this, Observer {
            with(it) {
                when {
                    isLoading -> stateLoading()
                    // Clears the PIN and restores the form before opening the error screen, so
                    // returning from it to resend starts from an empty field.
                    isError -> {
                        txtPin.setText("")
                        btnAdd.isEnabled = txtPin.isValid()
                        progressBar.hide()
                        scroll.alpha = 1F
                        startActivityForResult(Intent(context, PhonePinErrorActivity::class.java), ACTIVITY_PIN_ERROR)
                    }
                    isSuccess -> {
                        progressBar.hide()
                        btnAdd.isEnabled = txtPin.isValid()
                        // Ends the whole verification flow by closing the host activity with
                        // RESULT_OK.
                        with(requireActivity()) {
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }
                }
            }
        })
        // On success the add button is enabled without checking the PIN field, unlike the error
        // branch, which asks isValid.
        viewModel.resendState.observe(this, Observer {
            with(it) {
                when {
                    isLoading -> stateLoading()
                    isError -> {
                        btnAdd.isEnabled = txtPin.isValid()
                        progressBar.hide()
                        scroll.alpha = 1F
                    }
                    isSuccess -> {
                        scroll.alpha = 1F
                        progressBar.hide()
                        btnAdd.isEnabled = true
                    }
                }
            }
        })
    }

    /**
     * Shared by both observers: disables the button, shows progress, dims the form to 20% opacity
     * and clears any error on the PIN input.
     */
    private fun stateLoading() {
        btnAdd.isEnabled = false
        progressBar.show()
        scroll.alpha = .2F
        txtPin.setError(null)
    }

    /**
     * Request codes other than ACTIVITY_PIN_ERROR are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // Only RESULT_OK means resend. Any other code goes back, as "add another" does: to the
            // add phone screen, or out of ValidatePhoneActivity (no NavController there), including
            // the default RESULT_CANCELED from a back press.
            ACTIVITY_PIN_ERROR -> if (resultCode == Activity.RESULT_OK) {
                toResendPin()
            } else {
                requireActivity().onBackPressed()
            }
        }
    }

    /**
     * Reached from the resend label and from an OK answer from the error screen; progress and the
     * result arrive through resendState.
     */
    private fun toResendPin() {
        viewModel.resend()
    }
}
