/*
 * Shows a loan's figures in a full-screen dialog with no frame. newInstance puts a LoanDetail into
 * the arguments bundle under DETAIL_MAP. onCreateView reads it back, inflates the layout and
 * appends one MoniDetailsDialogItem row per figure to the LinearLayout. Money amounts are
 * formatted with formatMoneyWithComma and rates with formatPercentageWithComma. Each row is built
 * inside its own runCatching, so a failure in one row drops only that row. The close button
 * dismisses the dialog.
 */
package co.com.nornevan.product

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import co.com.nornevan.feature.formatMoneyWithComma
import co.com.nornevan.feature.formatPercentageWithComma
import co.com.nornevan.feature.ui.item.MoniDetailsDialogItem
import co.com.nornevan.product.model.LoanDetail
import kotlin.jvm.JvmStatic

/**
 * Pop up a dialog to show Loan Detail information.
 */
class DetailFragment : DialogFragment() {


    companion object {
        /**
         * This is the bundle key shared by newInstance and onCreateView, so both must use the same
         * key for the detail to be found.
         */
        const val DETAIL_MAP = "detail_map"
        @JvmStatic
        fun newInstance(detail: LoanDetail) =
            DetailFragment().apply {
                // The detail travels in fragment arguments, which the framework restores when it
                // recreates the fragment, for example after a rotation.
                arguments = Bundle().apply {
                    putParcelable(DETAIL_MAP, detail)
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.loan_detail_layout, container, false)
        // This is null when the fragment was created without newInstance. In that case no rows are
        // added and only the empty layout with its close button appears.
        val detail = arguments?.getParcelable<LoanDetail>(DETAIL_MAP)
        detail?.let { d ->
            val layout = view.findViewById<LinearLayout>(R.id.linearLayout)
            // runCatching swallows any exception thrown while formatting or adding this row and
            // reports nothing. If the capital row fails, for example, interest and the later rows
            // still render.
            runCatching {
                layout.addView(
                    MoniDetailsDialogItem(
                        layout.context,
                        layout.context.getString(R.string.label_capital),
                        formatMoneyWithComma(d.capital)
                    )
                )
            }
            runCatching {
                layout.addView(
                    MoniDetailsDialogItem(
                        layout.context,
                        layout.context.getString(R.string.label_interest),
                        formatMoneyWithComma(d.interest)
                    )
                )
            }
            runCatching {
                layout.addView(
                    MoniDetailsDialogItem(
                        layout.context,
                        layout.context.getString(R.string.total_to_return),
                        formatMoneyWithComma(d.total)
                    )
                )
            }
            // From this row on the values are rates, so they are formatted as percentages rather
            // than as money.
            runCatching {
                layout.addView(
                    MoniDetailsDialogItem(
                        layout.context,
                        layout.context.getString(R.string.tna),
                        formatPercentageWithComma(d.tna)
                    )
                )
            }
            runCatching {
                layout.addView(
                    MoniDetailsDialogItem(
                        layout.context,
                        layout.context.getString(R.string.tnm),
                        formatPercentageWithComma(d.tnm)
                    )
                )
            }
            runCatching {
                layout.addView(
                    MoniDetailsDialogItem(
                        layout.context,
                        layout.context.getString(R.string.tea),
                        formatPercentageWithComma(d.tea)
                    )
                )
            }
            runCatching {
                layout.addView(
                    MoniDetailsDialogItem(
                        layout.context,
                        layout.context.getString(R.string.cftna),
                        formatPercentageWithComma(d.cftna)
                    )
                )
            }
            runCatching {
                layout.addView(
                    MoniDetailsDialogItem(
                        layout.context,
                        getString(R.string.tna_usury),
                        formatPercentageWithComma(d.tnaUsury)
                    )
                )
            }
            runCatching {
                layout.addView(
                    MoniDetailsDialogItem(
                        layout.context,
                        getString(R.string.tna_moratory),
                        formatPercentageWithComma(d.tnaUsury)
                    )
                )
            }
        }
        // This lookup is outside any runCatching, so loan_detail_layout must contain btnClose or
        // view creation fails.
        view.findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            dismiss()
        }
        return view
    }


    // Full-screen dialog without a frame
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect when called before the dialog is created, which is why it is
        // called in onCreate and not later.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar_Fullscreen)
    }

}
