/*
 * Shows the active membership's amount, next expiry date, bank logo, bank name and account ending,
 * and offers navigation to cancellation unless the user has an active loan. Views are bound in
 * onCreateView, observers on the shared view model are registered in onCreate, and both fetches
 * run in onStart. Loading and error display is handed to the hosting ActiveMembershipActivity.
 */
package co.com.nornevan.membership.ui.activeMembership

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import co.com.nornevan.bank.Bank
import co.com.nornevan.feature.dateWithBar
import co.com.nornevan.feature.formatMoneyWithComma
import co.com.nornevan.feature.gone
import co.com.nornevan.feature.toHtml
import co.com.nornevan.feature.visible
import co.com.nornevan.membership.R
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.KoinComponent

@Suppress("DEPRECATION")
internal class MembershipDetailFragment : Fragment(), KoinComponent {
    /**
     * Koin scopes this view model to the host activity, so other fragments of that activity share
     * its state.
     */
    private val viewModel: MembershipActiveViewModel by lazy {
        getSharedViewModel()
    }

    private lateinit var btnCancelMembership: TextView
    private lateinit var txtAmount: TextView
    private lateinit var txtNextExpiration: TextView
    private lateinit var imgLogoBank: ImageView
    private lateinit var txtBankName: TextView
    private lateinit var txtCbu: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_membership_detail, container, false)

        btnCancelMembership = view.findViewById(R.id.btnCancelMembership)
        btnCancelMembership.text = toHtml(getString(R.string.i_want_to_cancel_my_membership))
        btnCancelMembership.setOnClickListener {
            findNavController().navigate(
                ActiveMembershipFragmentDirections.actionDetailToCancelFragment()
            )
        }

        txtAmount = view.findViewById(R.id.txtAmount)
        txtNextExpiration = view.findViewById(R.id.txtNextExpiration)
        imgLogoBank = view.findViewById(R.id.imgLogoBank)
        txtBankName = view.findViewById(R.id.txtBankName)
        txtCbu = view.findViewById(R.id.txtCbu)

        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // LiveData delivers only once the fragment is started, which is after onCreateView, so the
        // lateinit views are assigned by the time this runs.
        viewModel.stateGetMembership.observe(this) { state ->
            when {
                // Flags are checked in order, so a state that is both loading and in error is
                // shown as loading.
                state.isLoading -> {
                    (requireActivity() as ActiveMembershipActivity).showLoading()
                }
                // Every branch casts the host to ActiveMembershipActivity, and any other host
                // throws ClassCastException.
                state.isError -> {
                    (requireActivity() as ActiveMembershipActivity).hideLoading()
                    (activity as ActiveMembershipActivity).showUnexpectedErrorDialog()
                }
                state.isSuccess -> {
                    (requireActivity() as ActiveMembershipActivity).hideLoading()
                    // If membership is null, the views keep whatever they showed before.
                    viewModel.membership.value?.let { membership ->
                        membership.finalPrice?.let { finalPrice ->
                            txtAmount.text = formatMoneyWithComma(finalPrice)
                        }
                        // A null expiry date sets the text to null and clears it, while a null
                        // price leaves the old amount in place.
                        txtNextExpiration.text = membership.nextExpiryDate?.let {
                            dateWithBar(it)
                        }
                        imgLogoBank.setImageDrawable(
                            membership.bankAccountData?.id?.let {
                                Bank.getLogoDrawable(context, it)
                            }
                        )
                        txtBankName.text = membership.bankAccountData?.bankName
                        // A null last4 is interpolated as the literal text "null".
                        txtCbu.text = "${getString(R.string.account_number_finished_in)} ${membership.bankAccountData?.last4}"
                    }
                }
            }
        }

        viewModel.hasActiveLoan.observe(this) {
            // true hides the cancel button and false shows it.
            if (it) {
                btnCancelMembership.gone()
            } else {
                btnCancelMembership.visible()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Both requests run on every start, so returning to this screen reloads the membership and
        // the loan flag.
        viewModel.getActiveMembership()
        viewModel.getActiveLoan()
    }
}
