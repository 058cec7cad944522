/*
 * Inflates the error layout inside the dialog and dismisses itself when the accept button is
 * tapped. newInstance passes no arguments, so the dialog shows only what its layout holds.
 */
package co.com.nornevan.login.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import co.com.nornevan.login.R

/**
 * Dialog shown when a login fails without a message for a single field.
 */
class LoginErrorFragment : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_login_error, container, false)
        view.findViewById<Button>(R.id.btnAccept).setOnClickListener { dismiss() }
        return view
    }

    companion object {
        @JvmStatic
        fun newInstance() = LoginErrorFragment()
    }
}
