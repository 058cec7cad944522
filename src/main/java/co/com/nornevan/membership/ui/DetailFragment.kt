/*
 * Full-screen dialog that shows one membership's amount and a bulleted list of its items, with a
 * link to the terms screen and a close button. Callers build it through newInstance, which stores
 * the MembershipDetail in the arguments bundle under DETAIL_MAP. onCreateView reads that value
 * back and fills the views.
 */
package co.com.nornevan.membership.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import co.com.nornevan.feature.toHtml
import co.com.nornevan.membership.R
import co.com.nornevan.membership.model.MembershipDetail
import co.com.nornevan.terms.display.TermsActivity
import kotlin.jvm.JvmStatic

class DetailFragment : DialogFragment() {
    companion object {
        const val DETAIL_MAP = "detail_map"
        @JvmStatic
        fun newInstance(detail: MembershipDetail) = DetailFragment().apply {
            val args = Bundle().apply {
                putParcelable(DETAIL_MAP, detail)
            }
            arguments = args
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.membership_detail_layout, container, false)
        // The cast to a nullable type means a missing argument does not throw. Only the let block
        // is skipped, and the texts stay as the layout set them.
        val data = arguments?.getParcelable(DETAIL_MAP) as MembershipDetail?
        data?.let {
            view.findViewById<TextView>(R.id.txtAmount).text = it.amount
            // Each item is appended to whatever txtItems already holds, followed by a bullet and a
            // blank line. For items [a, b] and empty starting text, the result is "• a \n\n• b
            // \n\n".
            it.items.forEach {
                view.findViewById<TextView>(R.id.txtItems).text = view.findViewById<TextView>(R.id.txtItems).text.toString() + "\u2022 $it \n\n"
            }
        }
        val btnTermsAndConditions = view.findViewById<TextView>(R.id.btnTermsAndConditions)
        btnTermsAndConditions.text = toHtml(getString(R.string.view_terms_and_conditions_underline))
        btnTermsAndConditions.setOnClickListener {
            val intent = Intent(requireContext(), TermsActivity::class.java)
            startActivity(intent)
        }

        view.findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            dismiss()
        }

        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate so that it is in place before the dialog is created.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar_Fullscreen)
    }
}
