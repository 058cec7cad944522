/*
 * Shows the loan signature step: a pad for drawing a signature, an eraser, an accept button and a
 * list of legal document links. onCreateView looks up and wires every view, and the pad's listener
 * switches the placeholder image and eraser while drawing. The accept button is enabled only while
 * the pad holds a drawing. Accepting passes the bitmap and then a finish request to the
 * LoanViewModel shared with the host activity. Document links open either fixed activities or an
 * HTML view filled with loan values from that same view model.
 */
package co.com.nornevan.loan.signature

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import co.com.nornevan.feature.gone
import co.com.nornevan.feature.invisible
import co.com.nornevan.feature.visible
import co.com.nornevan.loan.LoanStepperInterface
import co.com.nornevan.loan.LoanViewModel
import co.com.nornevan.loan.R
import co.com.nornevan.membership.ui.MoniSignatureItem
import co.com.nornevan.terms.display.DocumentHtmlActivity
import co.com.nornevan.terms.display.PolicyActivity
import co.com.nornevan.terms.display.TermsActivity
import com.github.gcacace.signaturepad.views.SignaturePad
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class SignatureFragment : Fragment() {

    /**
     * Koin's sharedViewModel scopes this to the activity, so every fragment there reads and writes
     * the same loan instance.
     */
    private val loanViewModel: LoanViewModel by sharedViewModel()

    private lateinit var layoutItems: LinearLayout
    private lateinit var imgSignature: ImageView
    private lateinit var signaturePad: SignaturePad
    private lateinit var btnEraser: FloatingActionButton
    private lateinit var btnAccept: Button

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_signature, container, false)
        .apply {
            layoutItems = findViewById(R.id.layoutItems)
            imgSignature = findViewById(R.id.imgSignature)

            // The listener uses btnEraser and btnAccept, which are assigned further down. This
            // only works because the callbacks fire later, on user input, after onCreateView has
            // set every field.
            signaturePad = findViewById<SignaturePad>(R.id.signaturePad).apply {
                setOnSignedListener(object : SignaturePad.OnSignedListener {
                    override fun onStartSigning() {
                        // When drawing starts, the placeholder image is hidden and the eraser is
                        // shown.
                        imgSignature.invisible()
                        btnEraser.visible()
                    }

                    // Re-checked after each finished stroke, so accept turns on once the pad holds
                    // a drawing.
                    override fun onSigned() = updateAcceptButton()

                    override fun onClear() {
                        imgSignature.visible()
                        btnEraser.gone()
                    }
                })
            }

            btnEraser = findViewById<FloatingActionButton>(R.id.btnEraser).apply {
                // Accept is re-checked right after clearing, because onClear above leaves the
                // button alone.
                setOnClickListener { signaturePad.clear().also { btnAccept.isEnabled = !signaturePad.isEmpty } }
            }

            btnAccept = findViewById<Button>(R.id.btnAccept).apply {
                setOnClickListener { onFinish() }
            }

            // Runs on every view creation. Each inflation gives a new, empty layoutItems, so the
            // seven rows are not duplicated.
            loadSignatureItems()
        }

    /**
     * Two rows open fixed activities (terms, privacy policy), and five open DocumentHtmlActivity
     * with a document key. The cast activity as Context needs the fragment to be attached.
     */
    private fun loadSignatureItems() = run {
        layoutItems.addView(
            MoniSignatureItem(
                activity as Context,
                getString(R.string.terms_and_conditions),
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        startActivity(Intent(requireContext(), TermsActivity::class.java))
                    }
                }
            )
        )

        layoutItems.addView(
            MoniSignatureItem(
                activity as Context,
                getString(R.string.credit_terms),
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The HTML rows differ only in this key passed to DocumentHtmlActivity.
                        toDocumentHtml("credit_conditions")
                    }
                }
            )
        )

        layoutItems.addView(
            MoniSignatureItem(
                activity as Context,
                getString(R.string.privacy_policy),
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        startActivity(Intent(requireContext(), PolicyActivity::class.java))
                    }
                }
            )
        )

        layoutItems.addView(
            MoniSignatureItem(
                activity as Context,
                getString(R.string.debit_authorization),
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        toDocumentHtml("automatic_debit_authorization")
                    }
                }
            )
        )

        layoutItems.addView(
            MoniSignatureItem(
                activity as Context,
                getString(R.string.promissory_notes),
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        toDocumentHtml("promissory_note")
                    }
                }
            )
        )

        layoutItems.addView(
            MoniSignatureItem(
                activity as Context,
                getString(R.string.letter_of_instruction),
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        toDocumentHtml("instruction_letter")
                    }
                }
            )
        )

        layoutItems.addView(
            MoniSignatureItem(
                activity as Context,
                getString(R.string.mutual_agreement),
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        toDocumentHtml("mutual_contract")
                    }
                }
            )
        )
    }

    /**
     * Reads installments, amount and bank account from the shared view model at click time, so the
     * latest values are used. Each one is converted with toString().
     */
    private fun toDocumentHtml(docType: String) = run {
        DocumentHtmlActivity.start(
            requireContext(),
            docType,
            loanViewModel.installments.toString(),
            loanViewModel.amount.toString(),
            loanViewModel.bankAccount.toString()
        )
    }

    // Enables the accept button once something has been drawn on the pad
    private fun updateAcceptButton() = run {
        btnAccept.isEnabled = !signaturePad.isEmpty
    }

    private fun onFinish() = run {
        // Disabled first, so repeated taps do not call finishLoan again. Nothing in this fragment
        // turns it back on.
        btnAccept.isEnabled = false
        // The drawn bitmap is handed to the view model before finishLoan is called.
        loanViewModel.updateSignature(signaturePad.signatureBitmap)
        loanViewModel.finishLoan()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The host activity must implement LoanStepperInterface, or this cast throws
        // ClassCastException.
        super.onActivityCreated(savedInstanceState)
        (requireActivity() as LoanStepperInterface).setThirdStep()
    }

}
