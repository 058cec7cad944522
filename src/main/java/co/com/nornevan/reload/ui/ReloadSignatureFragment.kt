/*
 * Collects the user's handwritten signature as the last recharge step and submits it through the
 * activity-shared ReloadViewModel. onCreateView binds the views and ties the signature pad's
 * listener to the placeholder image, the eraser and the finish button. It also adds links to the
 * terms and privacy screens. onCreate observes the view model's finish state and passes loading,
 * error and success on to the host, which must be a ReloadActivity for the casts to succeed.
 */
package co.com.nornevan.reload.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import co.com.nornevan.feature.gone
import co.com.nornevan.feature.invisible
import co.com.nornevan.feature.model.DataState
import co.com.nornevan.feature.ui.button.MoniRoundButton
import co.com.nornevan.feature.visible
import co.com.nornevan.membership.ui.MoniSignatureItem
import co.com.nornevan.reload.R
import co.com.nornevan.reload.ReloadViewModel
import co.com.nornevan.terms.display.PolicyActivity
import co.com.nornevan.terms.display.TermsActivity
import com.github.gcacace.signaturepad.views.SignaturePad
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ReloadSignatureFragment : Fragment() {

    private lateinit var layoutItems: LinearLayout
    private lateinit var imgSignature: ImageView
    private lateinit var btnFinishReload: MoniRoundButton
    private lateinit var btnEraser: FloatingActionButton
    private lateinit var signaturePad: SignaturePad
    /**
     * Koin's sharedViewModel scopes this instance to the host activity, so the recharge choices
     * made by earlier fragments are already in it when finishReload runs.
     */
    private val reloadViewModel by sharedViewModel<ReloadViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_reload_signature, container, false).apply {
        layoutItems = findViewById(R.id.layoutItems)
        imgSignature = findViewById(R.id.imgSignature)
        btnFinishReload = findViewById(R.id.btnFinishReload)
        // The finish button sends the pad's current drawing as a bitmap, and its enabled state
        // follows whether the pad holds any strokes.
        btnFinishReload.setOnClickListener {
            reloadViewModel.finishReload(signaturePad.signatureBitmap)
        }
        signaturePad = findViewById(R.id.signaturePad)
        // The listener uses btnEraser, which is only bound further down, so none of its callbacks
        // may fire before that assignment.
        signaturePad.setOnSignedListener(object : SignaturePad.OnSignedListener {
            override fun onStartSigning() {
                imgSignature.invisible()
                btnEraser.visible()
            }

            override fun onSigned() {
                btnFinishReload.isEnabled = !signaturePad.isEmpty
            }

            override fun onClear() {
                imgSignature.visible()
                btnEraser.gone()
            }
        })
        btnEraser = findViewById(R.id.btnEraser)
        btnEraser.setOnClickListener {
            signaturePad.clear()
            // After clearing, the pad is empty, so this disables the finish button again until the
            // user signs once more.
            btnFinishReload.isEnabled = !signaturePad.isEmpty
        }
        loadSignatureItems()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With the fragment as lifecycle owner, updates stop once it is destroyed. isError is
        // tested first, so an error wins over loading or success flags set at the same time.
        reloadViewModel.finishState.observe(this, Observer<DataState> {
            when {
                it.isError -> {
                    (requireActivity() as ReloadActivity).toErrorActivity(it.message.orEmpty())
                    (requireActivity() as ReloadActivity).hideLoading()
                }
                it.isLoading -> (requireActivity() as ReloadActivity).showLoading()
                it.isSuccess -> (requireActivity() as ReloadActivity).toSuccessActivity()
            }
        })
    }

    private fun loadSignatureItems() {
        layoutItems.addView(
            MoniSignatureItem(activity, "Términos y condiciones", View.OnClickListener {
                startActivity(Intent(requireContext(), TermsActivity::class.java))
            })
        )
        layoutItems.addView(
            MoniSignatureItem(activity, "Políticas de privacidad", View.OnClickListener {
                startActivity(Intent(requireContext(), PolicyActivity::class.java))
            })
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (requireActivity() as ReloadActivity).setStep(6)
    }
}
