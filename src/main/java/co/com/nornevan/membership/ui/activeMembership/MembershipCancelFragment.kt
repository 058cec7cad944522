/*
 * Lets the user cancel an active membership and reacts to the result through a view model shared
 * with the host activity. A tap on the button asks the view model to cancel, and the observed
 * state then disables the button while loading, navigates to the canceled screen on success, or
 * re-enables the button on error.
 */
package co.com.nornevan.membership.ui.activeMembership

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import co.com.nornevan.feature.ui.button.MoniBlueButton
import co.com.nornevan.membership.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.KoinComponent

class MembershipCancelFragment : Fragment(), KoinComponent {

    /**
     * sharedViewModel scopes the view model to the host activity, so this fragment sees the same
     * state as the activity's other fragments.
     */
    private val viewModel: MembershipActiveViewModel by sharedViewModel()

    private lateinit var btnCancelMyMembership: MoniBlueButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel.state.observe(this, Observer { state ->
            when {
                // The branches are checked in order, so loading wins if several flags are set at
                // once.
                state.isLoading -> showLoading()
                state.isSuccess -> findNavController().navigate(
                    ActiveMembershipFragmentDirections.actionCancelToCanceledFragment()
                )
                state.isError -> {
                    hideLoading()
                    // Only errors without a message get the generic dialog; the cast requires the
                    // host to be ActiveMembershipActivity.
                    if (state.message == null) {
                      (activity as ActiveMembershipActivity).showUnexpectedErrorDialog()
                    }
                }
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_membership_cancel, container, false)
        btnCancelMyMembership = view.findViewById(R.id.btnCancelMyMembership)

        btnCancelMyMembership.setOnClickListener {
            viewModel.cancelMembership()
        }

        return view
    }

    /**
     * Disabling the button is the only loading feedback, and it blocks a second cancel request
     * while one is pending.
     */
    private fun showLoading() {
        btnCancelMyMembership.isEnabled = false
    }

    private fun hideLoading() {
        btnCancelMyMembership.isEnabled = true
    }
}
