/*
 * Shows the broken-link screen and offers a single way out: its bottom button sends the user
 * through the navigation graph to the first password recovery step.
 */
package co.com.nornevan.login.recovery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import co.com.nornevan.login.R

class PasswordRecoveryBrokenLinkFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToRoot false, since the fragment manager adds the returned view to
        // the container itself.
        val view = inflater.inflate(R.layout.fragment_password_recovery_broken_link, container, false)

        view.findViewById<Button>(R.id.btnBottom)
            .setOnClickListener {
                findNavController().navigate(
                    PasswordRecoveryBrokenLinkFragmentDirections.actionPasswordRecoveryBrokenLinkFragmentToPasswordRecoveryStep1()
                )
            }

        return view
    }

}
