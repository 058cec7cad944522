package co.com.nornevan.login.recovery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import co.com.nornevan.login.R

/**
 * A simple [Fragment] subclass.
 * Use the [PasswordRecoveryKeySentFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class PasswordRecoveryKeySentFragment : Fragment() {

    /**
     * Takes no arguments, so it builds the same instance the system's no-argument constructor does
     * when it recreates the fragment.
     */
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment [PasswordRecoveryKeySentFragment].
         */
        @JvmStatic
        fun newInstance() = PasswordRecoveryKeySentFragment()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_password_recovery_key_sent,
                container, false)
        // Resend makes no request here; it only follows the navigation action.
        view.findViewById<Button>(R.id.btnResend).setOnClickListener {
            findNavController().navigate(PasswordRecoveryKeySentFragmentDirections
                    .actionPasswordRecoverySelectMethodFragmentToPasswordRecoveryStep1()
            )
        }
        return view
    }

}
