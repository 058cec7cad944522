/*
 * Shows the final screen of membership activation. Both the system back action and the home button
 * end the host activity with RESULT_OK, so the caller sees the same outcome either way. When the
 * host activity is created, the fragment hides the stepper and the toolbar. The fragment casts its
 * activity to ActivateMembershipActivity, so it only works inside that host.
 */
package co.com.nornevan.membership.ui.activateMembership

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import co.com.nornevan.feature.ui.button.MoniRoundButton
import co.com.nornevan.membership.R

class SuccessFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is tied to this fragment's lifecycle and replaces the default back
        // behaviour, so back cannot return to an earlier activation step.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            (activity as ActivateMembershipActivity).apply {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as ActivateMembershipActivity).apply {
            setVisibleStepper(false)
            findToolbar().visibility = View.GONE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_activate_membership_success, container, false)

        view.findViewById<MoniRoundButton>(R.id.btnGoToHome).setOnClickListener{
            (activity as ActivateMembershipActivity).apply {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }

        return view
    }
}
