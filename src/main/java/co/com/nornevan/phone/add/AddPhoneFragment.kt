/*
 * Lets the user type a phone number and submit it through AddPhoneViewModel, then acts on the
 * result. Each text change recomputes the inline error and whether the add button is enabled. A
 * click passes txtNumber.toString() to addPhone. The state observer dims the form during loading
 * and restores it on error or success. The addedPhone observer sends an unconfirmed phone on to
 * the verification destination and finishes the activity with RESULT_OK otherwise.
 */
package co.com.nornevan.phone.add

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button

import androidx.core.widget.ContentLoadingProgressBar
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.feature.ui.setupScrollToViewListener
import co.com.nornevan.feature.ui.edit.MoniTextInput
import co.com.nornevan.feature.ui.edit.addTextChangedListener
import co.com.nornevan.phone.R

import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.KoinComponent

class AddPhoneFragment : Fragment(), KoinComponent {

    private lateinit var progressBar: ContentLoadingProgressBar
    private lateinit var scroll: NestedScrollView
    private lateinit var txtNumber: MoniTextInput
    private lateinit var btnAdd: Button

    /**
     * Resolved through Koin on first use. The observers in onCreate are its first users, so the
     * instance exists before any click.
     */
    private val viewModel by lazy { getViewModel<AddPhoneViewModel>() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_add_phone, container, false)
        progressBar = view.findViewById(R.id.progressBar)
        scroll = view.findViewById(R.id.scroll)
        txtNumber = view.findViewById(R.id.txtNumber)
        btnAdd = view.findViewById(R.id.btnAdd)
        txtNumber.addTextChangedListener { afterTextChangedAction() }
        btnAdd.setOnClickListener { viewModel.addPhone(txtNumber.toString()) }

        setupScrollToViewListener(scroll, txtNumber)

        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both observers use the fragment as owner, so they only dispatch once it is at least
        // STARTED. That happens after onCreateView has set the lateinit views they touch.
        viewModel.state.observe(this) {
            when {
                // Disabling the button while loading stops a second submit. Alpha 0.2 dims the
                // form behind the progress bar.
                it.isLoading -> {
                    btnAdd.isEnabled = false
                    progressBar.show()
                    scroll.alpha = 0.2f
                    txtNumber.setError(null)
                }
                // A non-blank message is shown inline on the input. A null or blank message opens
                // the unexpected-error dialog on the host, which this cast requires to be a
                // MoniActivity.
                it.isError -> {
                    btnAdd.isEnabled = shouldEnableButton()
                    progressBar.hide()
                    scroll.alpha = 1f

                    val message = it.message
                    if (!message.isNullOrBlank()) {
                        txtNumber.setError(message)
                    } else {
                        (activity as MoniActivity).showUnexpectedErrorDialog()
                    }
                }
                // Moving on is left to the addedPhone observer, which the view model updates right
                // after this state.
                it.isSuccess -> {
                    progressBar.hide()
                    btnAdd.isEnabled = shouldEnableButton()
                }
            }
        }

        // A re-created fragment (after a rotation) is handed again the phone an earlier one already
        // went on with; only a newly added phone goes on.
        var handled = viewModel.addedPhone.value != null
        viewModel.addedPhone.observe(this) {
            // The skip happens only once, and only when a phone already existed at creation. After
            // that the flag stays false, so every later phone is acted on.
            if (handled) { handled = false; return@observe }
            if (it != null && !it.confirmed) {
                hideKeyboard()
                findNavController().navigate(
                    R.id.action_addPhoneFragment_to_phoneVerificationFragment, Bundle().apply {
                        putInt("phone_id", it.id)
                        putString("phone_number", it.number)
                    }
                )
            } else {
                // This branch handles a null or already-confirmed phone. The host finishes with
                // RESULT_OK and no verification step.
                val activity = requireActivity()

                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
        }
    }

    /**
     * Nothing happens when no view has focus or the fragment is detached, because the chain stops
     * at the first null.
     */
    private fun hideKeyboard() {
        activity?.currentFocus?.let {
            // Hide keyboard.
            val inputManager = activity
                ?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            inputManager?.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    /**
     * The button is enabled only when the input reports itself valid and its string holds only
     * digits.
     */
    private fun shouldEnableButton() =
        txtNumber.isValid() && TextUtils.isDigitsOnly(txtNumber.toString())

    /**
     * Runs after each text change. A non-digit character sets the numbers-only error, digits clear
     * it, and then the button state is recomputed.
     */
    private fun afterTextChangedAction() {
        if (!TextUtils.isDigitsOnly(txtNumber.toString())) {
            val errorText = getString(R.string.you_can_only_enter_numbers)
            txtNumber.setError(errorText)
        } else {
            txtNumber.setError(null)
        }
        btnAdd.isEnabled = shouldEnableButton()
    }
}
