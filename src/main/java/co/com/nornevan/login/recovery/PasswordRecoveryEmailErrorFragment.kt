/*
 * Shows the screen reached when the entered recovery email is rejected, and offers two ways out of
 * it. The bottom button starts HelpActivity as a new activity, and the top button navigates back
 * to the email entry step through the generated directions. The click listeners close over the
 * freshly inflated view.
 */
package co.com.nornevan.login.recovery

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import co.com.nornevan.help.HelpActivity
import co.com.nornevan.login.R

class PasswordRecoveryEmailErrorFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view =
            inflater.inflate(R.layout.fragment_password_recovery_email_error, container, false)

        view.findViewById<Button>(R.id.btnBottom).setOnClickListener {
            startActivity(Intent(view.context, HelpActivity::class.java))
        }
        view.findViewById<Button>(R.id.btnTop).setOnClickListener {
            findNavController().navigate(
                PasswordRecoveryEmailErrorFragmentDirections.actionPasswordRecoveryEmailErrorFragmentToPasswordRecoveryStep1()
            )
        }

        return view
    }
}
