/*
 * Collects the phone number for a reload and stores it in the activity-shared ReloadViewModel
 * before moving to operator selection. Continue stays disabled until a text change finds the input
 * valid, and clicking it saves the number, hides the keyboard and navigates. When the user returns
 * with a reload already stored, the earlier number is put back into the field.
 */
package co.com.nornevan.reload.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import co.com.nornevan.feature.ui.button.MoniBlueButton
import co.com.nornevan.feature.ui.edit.MoniTextInput
import co.com.nornevan.feature.ui.edit.addTextChangedListener
import co.com.nornevan.feature.ui.setupScrollToViewListener
import co.com.nornevan.reload.R
import co.com.nornevan.reload.ReloadFragmentDirections
import co.com.nornevan.reload.ReloadViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ReloadPhoneNumberFragment : Fragment() {

    /**
     * Public, unlike the other views, so code outside the fragment can reach it after
     * onCreateView.
     */
    lateinit var editNumber: MoniTextInput
    private lateinit var btnContinue: MoniBlueButton
    private lateinit var scroll: NestedScrollView

    private val viewModel: ReloadViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_reload_phone_number, container, false)

        editNumber = view.findViewById(R.id.editNumber)
        btnContinue = view.findViewById(R.id.btnContinue)

        // Re-checks validity on every edit so the button follows the current input.
        editNumber.addTextChangedListener { afterTextChangedAction() }
        btnContinue.setOnClickListener {
            // Saves the input's toString value before navigating, so later steps read it from the
            // shared view model.
            viewModel.updateNumber(editNumber.toString())
            hideKeyboard()
            view.findNavController().navigate(ReloadFragmentDirections.actionPhoneNumberToSelectOperator())
        }
        // Starts disabled because no text change has checked the input yet.
        btnContinue.isEnabled = false
        scroll = view.findViewById(R.id.scroll)
        scroll.setupScrollToViewListener(editNumber)

        return view
    }

    /**
     * Uses whichever view holds focus; does nothing if there is no activity, focused view or input
     * service.
     */
    fun hideKeyboard() {
        val view = activity?.currentFocus
        view?.let {
            val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    private fun afterTextChangedAction() {
        btnContinue.isEnabled = editNumber.isValid()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (requireActivity() as ReloadActivity).setStep(1)

        // Prefills from the stored reload when coming back to this step.
        if (viewModel.reload != null)
            editNumber.setText(viewModel.reload?.number)
    }
}
