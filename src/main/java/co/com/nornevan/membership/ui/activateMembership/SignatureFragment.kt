/*
 * Handles the last step (3 of 3) of membership activation: it collects a handwritten signature and
 * submits the subscription. onCreateView wires the SignaturePad events to show or hide the
 * placeholder image and eraser and to enable or disable the activate button. That button sends the
 * pad's bitmap to the shared view model's subscribeMembership. Two document rows open the terms
 * and a debit authorization filled with the amount and bankId kept in the shared view model from
 * earlier steps. onCreate observes stateSubscribe to drive the loading indicator, move on to
 * success or show an error dialog.
 */
package co.com.nornevan.membership.ui.activateMembership

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import co.com.nornevan.feature.gone
import co.com.nornevan.feature.invisible
import co.com.nornevan.feature.ui.button.MoniRoundButton
import co.com.nornevan.feature.visible
import co.com.nornevan.membership.R
import co.com.nornevan.membership.ui.MoniSignatureItem
import co.com.nornevan.terms.display.DocumentHtmlActivity
import co.com.nornevan.terms.display.TermsActivity
import com.github.gcacace.signaturepad.views.SignaturePad
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class SignatureFragment: Fragment() {
    /**
     * The same activity-scoped instance into which SelectBankFragment wrote bankId.
     */
    private val viewModel: MembershipActivateViewModel by sharedViewModel()
    private lateinit var btnActivateMembership: MoniRoundButton
    private lateinit var layoutItems: LinearLayout
    private lateinit var imgSignature: ImageView
    private lateinit var signaturePad: SignaturePad
    private lateinit var btnEraser: FloatingActionButton

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = (requireActivity() as ActivateMembershipActivity)
        activity.findToolbar().visibility = View.VISIBLE
        activity.setToolbarGradient()
        activity.setSteps(3)
        activity.setCurrentStep(3)
        activity.setVisibleStepper(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_activate_membership_signature, container, false)

        layoutItems = view.findViewById(R.id.layoutItems)
        imgSignature = view.findViewById(R.id.imgSignature)
        btnActivateMembership = view.findViewById(R.id.btnActivateMembership)
        // signaturePad is only read when the button is clicked, after onCreateView has assigned
        // it, so it is set up further down.
        btnActivateMembership.setOnClickListener {
            viewModel.subscribeMembership(signaturePad.signatureBitmap)
        }
        // These callbacks use btnEraser, which is assigned a few lines below. They only fire on
        // user touch, after onCreateView has finished.
        signaturePad = view.findViewById<SignaturePad>(R.id.signaturePad).apply {
            setOnSignedListener(object : SignaturePad.OnSignedListener {
                override fun onStartSigning() {
                    imgSignature.invisible()
                    btnEraser.visible()
                }
                override fun onSigned() {
                    // The button is enabled only while the pad holds strokes.
                    btnActivateMembership.isEnabled = !signaturePad.isEmpty
                }
                override fun onClear() {
                    imgSignature.visible()
                    btnEraser.gone()
                }
            })
        }
        btnEraser = view.findViewById(R.id.btnEraser)
        btnEraser.setOnClickListener {
            signaturePad.clear()
            // Re-checks the pad after clearing, so an empty pad leaves the button disabled.
            btnActivateMembership.isEnabled = !signaturePad.isEmpty
        }
        loadSignatureItems()
        return view
    }

    private fun loadSignatureItems() {
        // Rows appear in the order they are added: terms first, then the debit authorization.
        layoutItems.addView(MoniSignatureItem(activity, getString(R.string.terms_and_conditions), View.OnClickListener {
            startActivity(Intent(requireContext(), TermsActivity::class.java))
        }))

        layoutItems.addView(MoniSignatureItem(activity, getString(R.string.debit_authorization), View.OnClickListener {
            // amount and bankId are read and turned into strings when the row is clicked, so they
            // reflect the latest values in the view model.
            DocumentHtmlActivity.start(
                requireContext(),
                "automatic_debit_authorization",
                amount = viewModel.membershipAmount.toString(),
                bankId = viewModel.bankId.toString())
            }))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The flags are checked in order: loading, then success, then error. A state with none of
        // them set changes nothing.
        viewModel.stateSubscribe.observe(this, Observer { dataState ->
            if (dataState.isLoading)
                (requireActivity() as ActivateMembershipActivity).showLoading()
            else if (dataState.isSuccess) {
                (requireActivity() as ActivateMembershipActivity).hideLoading()
                findNavController().navigate(ActivateMembershipFragmentDirections.actionSignatureToSuccess())
            } else if (dataState.isError) {
                (requireActivity() as ActivateMembershipActivity).hideLoading()
                // An error that carries a message only hides the loading indicator here. The
                // generic dialog appears only when message is null.
                if (dataState.message == null) (activity as ActivateMembershipActivity).showUnexpectedErrorDialog()
            }
        })
    }

}
