/*
 * Confirms a finished cancellation and closes the host activity with RESULT_OK, whether the user
 * presses back or taps continue.
 */
package co.com.nornevan.membership.ui.activeMembership

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import co.com.nornevan.feature.ui.button.MoniBlueButton
import co.com.nornevan.membership.R

class MembershipCanceledFragment : Fragment() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Tied to this fragment's lifecycle, so back is intercepted only while this screen is shown,
    // instead of popping back to the cancel screen.
    requireActivity().onBackPressedDispatcher.addCallback(this) {
      (activity as ActiveMembershipActivity).apply {
        setResult(Activity.RESULT_OK)
        finish()
      }
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {

    val view = inflater.inflate(R.layout.fragment_membership_canceled, container, false)

    // Uses the same finish path as back, so the caller gets RESULT_OK either way.
    view.findViewById<MoniBlueButton>(R.id.btnContinue).apply {
      setOnClickListener {
        (activity as ActiveMembershipActivity).apply {
          setResult(Activity.RESULT_OK)
          finish()
        }
      }
    }

    return view
  }

}
