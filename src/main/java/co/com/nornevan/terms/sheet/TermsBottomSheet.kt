/*
 * Shows a bottom sheet with a caller-supplied message, an accept button, and links that open the
 * terms and privacy policy screens. Pressing accept asks the view model to record acceptance, and
 * the sheet then follows the view model's state stream. While loading, the button is disabled; on
 * success, the sheet dismisses itself and notifies the click listener; on failure, the button is
 * re-enabled and the host's error dialog is shown. The message and button label must be placed in
 * the arguments through newInstance, because the getters call requireArguments.
 */
package co.com.nornevan.terms.sheet

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.feature.toHtml
import co.com.nornevan.terms.R
import co.com.nornevan.terms.display.PolicyActivity
import co.com.nornevan.terms.display.TermsActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The listener lives only in this object and not in the arguments, so a sheet the system
 * re-creates through the no-argument constructor has a null listener.
 */
class TermsBottomSheet(var clickListener: View.OnClickListener? = null) : BottomSheetDialogFragment() {

    // Kept in the arguments, so that a sheet the system re-creates shows them again.
    private val bottomSheetText get() = requireArguments().getString(ARG_BOTTOM_SHEET_TEXT)
    private val buttonText get() = requireArguments().getString(ARG_BUTTON_TEXT)

    private val viewModel: TermsBottomSheetViewModel by viewModel()
    private lateinit var btnAccept: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_tyc_bottom_sheet, container)

        btnAccept = view.findViewById(R.id.btnAccept)
        btnAccept.text = buttonText
        btnAccept.setOnClickListener{ viewModel.acceptTerms() }

        val tycText = view.findViewById<TextView>(R.id.tycText)
        tycText.text = bottomSheetText

        val termsLink = view.findViewById<TextView>(R.id.termsLink)
        termsLink.text = getString(R.string.terms_and_conditions_underline).toHtml()
        termsLink.setOnClickListener{
            startActivity(Intent(termsLink.context, TermsActivity::class.java))
        }
        val policyLink = view.findViewById<TextView>(R.id.policyLink)
        policyLink.text = getString(R.string.privacy_policy_underline).toHtml()
        policyLink.setOnClickListener{
            startActivity(Intent(policyLink.context, PolicyActivity::class.java))
        }
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This observer is registered before onCreateView runs, but LiveData delivers values only
        // once the fragment is started, which happens after btnAccept is assigned.
        viewModel.state.observe(this, Observer {
            when {
                it.isLoading -> {
                    btnAccept.isEnabled = false
                }
                it.isSuccess -> {
                    dismiss()
                    // The listener receives null instead of a view.
                    clickListener?.onClick(null)
                }
                // The host activity must be a MoniActivity, or the cast throws.
                it.isError -> {
                    btnAccept.isEnabled = true
                    (requireActivity() as MoniActivity).showUnexpectedErrorDialog()
                }
            }
        })
    }

    companion object {
        private const val ARG_BOTTOM_SHEET_TEXT = "bottom_sheet_text"
        private const val ARG_BUTTON_TEXT = "button_text"

        @JvmStatic
        fun newInstance(clickListener: View.OnClickListener?, bottomSheetText: String, buttonText: String): TermsBottomSheet =
            TermsBottomSheet(clickListener).apply {
                arguments = Bundle().apply {
                    putString(ARG_BOTTOM_SHEET_TEXT, bottomSheetText)
                    putString(ARG_BUTTON_TEXT, buttonText)
                }
            }
    }
}
