/*
 * Shows the membership plan details before activation and lets the user move on to bank selection.
 * onCreateView binds the views, shows the loader and asks the shared view model for pending
 * validations. The validations observer then either launches ValidationsActivity once or requests
 * the membership detail. The state observer switches the card and button between loading, loaded
 * and error. onActivityResult re-checks validations after an OK result and closes the host
 * activity on any other result.
 */
package co.com.nornevan.membership.ui.activateMembership

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import co.com.nornevan.feature.dateWithBar
import co.com.nornevan.feature.formatMoneyWithComma
import co.com.nornevan.feature.formatWithComma
import co.com.nornevan.feature.gone
import co.com.nornevan.feature.invisible
import co.com.nornevan.feature.toHtml
import co.com.nornevan.feature.visible
import co.com.nornevan.feature.ui.button.MoniRoundButton
import co.com.nornevan.membership.R
import co.com.nornevan.model.loan.LoanOptions
import co.com.nornevan.model.membership.MembershipPlan
import co.com.nornevan.terms.display.TermsActivity
import co.com.nornevan.validation.ValidationsActivity
import com.google.android.material.card.MaterialCardView
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class DetailFragment : Fragment() {

    private var plan: MembershipPlan? = null
    private var loanOptions: LoanOptions? = null

    /**
     * Koin's sharedViewModel scopes this to the host activity, so the later bank-selection step
     * sees the same instance and its loaded plan.
     */
    private val viewModel: MembershipActivateViewModel by sharedViewModel()

    lateinit var txtAmount: TextView
    private lateinit var detailCard: MaterialCardView
    private lateinit var btnActivateMembership: MoniRoundButton
    private lateinit var txtItems: TextView

    /**
     * Kept in memory only, so the validation screen is offered at most once per fragment instance.
     */
    private var triedToValidateDni = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast fails if this fragment is hosted by any activity other than
        // ActivateMembershipActivity.
        requireActivity().let {
            (it as ActivateMembershipActivity).apply {
                setVisibleStepper(false)
                findToolbar().visibility = View.VISIBLE
                findToolbar().setBackgroundColor(Color.parseColor("#99b4e0"))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Observed with the fragment as owner, LiveData delivers only once the fragment is
        // started, which is after onCreateView has set the lateinit views used here.
        viewModel.state.observe(this, Observer { state ->
            when {
                // Checked first, so a state that is both loading and successful is shown as
                // loading.
                state.isLoading -> {
                    detailCard.invisible()
                    btnActivateMembership.gone()
                    (activity as ActivateMembershipActivity).showLoading()
                }
                state.isSuccess -> {
                    (activity as ActivateMembershipActivity).hideLoading()

                    // Cached copies of the view model's values; this fragment only reads them for
                    // display.
                    plan = viewModel.plan.value
                    loanOptions = viewModel.loanOptions.value

                    plan?.run {
                        txtAmount.text = finalPrice.formatMoneyWithComma()
                    }

                    loanOptions?.run {
                        // The installment count is the largest available option, or 1 when the
                        // list is empty. For example, [3, 6, 12] gives 12 and "cuotas", while an
                        // empty list gives 1 and "cuota".
                        val items = listOf(
                            String.format(
                                getString(R.string.you_access_to_your_loans),
                                max.toFloat().formatMoneyWithComma(),
                                tna.formatWithComma(),
                                availableInstallments.maxOrNull() ?: 1,
                                if (availableInstallments.maxOrNull()
                                        ?: 1 == 1
                                ) "cuota" else "cuotas"
                            ),
                            String.format(
                                getString(R.string.first_installment_on),
                                membershipExpiryDate?.dateWithBar()
                            ),
                            getString(R.string.you_pay_very_simply_with_automatic_debit),
                            getString(R.string.you_can_cancel_it_anytime)
                        )

                        // Cleared first so a repeated success state rebuilds the list instead of
                        // appending duplicate bullets.
                        txtItems.text = ""
                        items.forEach { item ->
                            val itemWithBullet = "\u2022 $item \n\n"
                            txtItems.text = (txtItems.text.toString() + itemWithBullet)
                        }

                    }

                    detailCard.visible()
                    // The button is hidden in onCreateView and enabled only here, so it cannot be
                    // pressed before a plan has loaded.
                    btnActivateMembership.isEnabled = true
                    btnActivateMembership.visible()
                }
                state.isError -> {
                    (activity as ActivateMembershipActivity).hideLoading()
                    detailCard.invisible()
                    btnActivateMembership.gone()
                    // Disabled as well as hidden, so the button stays unusable until a later
                    // success re-enables it.
                    btnActivateMembership.isEnabled = false

                    // The error's message is shown when it carries one, else the generic dialog.
                    if (state.message == null) (activity as ActivateMembershipActivity).showUnexpectedErrorDialog()
                    else (activity as ActivateMembershipActivity).showMoniDialog(state.message)
                }
            }
        })

        // Emits in response to getPendingValidations, which runs from onCreateView and again after
        // an OK validations result.
        viewModel.validations.observe(this, Observer {
            if (it.hasPendingBaseValidations()) {
                // Validations are offered once; if they are still pending afterwards, leave the flow
                if (!triedToValidateDni) {
                    triedToValidateDni = true
                    startActivityForResult(
                        Intent(context, ValidationsActivity::class.java).putExtra(
                            "extra_validations",
                            it
                        ), VALIDATIONS_ACTIVITY
                    )
                } else {
                    (activity as ActivateMembershipActivity).finish()
                }
            } else {
                // No pending validations: load the detail, whose progress arrives through the
                // state observer.
                viewModel.getMembershipDetail()
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.fragment_activate_membership_detail, container, false)

        view.findViewById<TextView>(R.id.btnTermsAndConditions).apply {
            text = getString(R.string.terms_and_conditions_underline).toHtml()
            setOnClickListener {
                startActivity(Intent(requireContext(), TermsActivity::class.java))
            }
        }
        txtItems = view.findViewById(R.id.txtItems)
        detailCard = view.findViewById(R.id.detailCard)
        txtAmount = view.findViewById(R.id.txtAmount)

        btnActivateMembership = view.findViewById<MoniRoundButton>(R.id.btnActivateMembership).apply {
            gone()
            setOnClickListener {
                findNavController().navigate(
                    ActivateMembershipFragmentDirections.actionDetailToSelectBank()
                )
            }
        }

        // The card stays hidden and the loader stays up until the state observer reports success
        // or error.
        detailCard.invisible()
        (activity as ActivateMembershipActivity).showLoading()

        // Starts the flow. The answer arrives in the validations observer registered in onCreate.
        viewModel.getPendingValidations()

        return view
    }

    companion object {
        /**
         * Request code that matches the ValidationsActivity launch to its result in
         * onActivityResult.
         */
        const val VALIDATIONS_ACTIVITY = 100
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After an OK return, validations are fetched again. If some are still pending, the
        // observer finishes the activity, because the flag is already set.
        if (resultCode == Activity.RESULT_OK) {

            when (requestCode) {
                VALIDATIONS_ACTIVITY -> {
                    viewModel.getPendingValidations()
                }
            }

        } else {
            // Any cancelled or failed result leaves the membership flow entirely, whatever the
            // request code.
            requireActivity().finish()
        }
    }

}
