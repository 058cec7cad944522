/*
 * Shows the last password-recovery screen, whose bottom button opens the home activity and closes
 * the recovery flow.
 */
package co.com.nornevan.login.recovery

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import co.com.nornevan.login.R

class PasswordRecoverySuccessFragment : Fragment() {

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_password_recovery_success,
                container, false)
        view.findViewById<Button>(R.id.btnBottom)
                .setOnClickListener {
                    requireActivity().run {
                        // The home activity is looked up by name at run time, so a missing class
                        // throws ClassNotFoundException only when the button is tapped.
                        startActivity(Intent(this, Class.forName("co.com.nornevan.main.home.HomeActivity")))
                        // Closes this activity and those below it in the task with the same
                        // affinity, so back does not lead into recovery again.
                        finishAffinity()
                    }
                }
        return view
    }

}
