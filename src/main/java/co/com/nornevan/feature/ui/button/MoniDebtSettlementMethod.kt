/*
 * Inflates a layout with a title label and a subtitle label into this ConstraintLayout. Both
 * labels are filled from XML attributes or from the two setters. Taps are routed to the inner
 * parentLayout.
 */
package co.com.nornevan.feature.ui.button

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import co.com.nornevan.feature.R

class MoniDebtSettlementMethod @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var parentLayout: ConstraintLayout
    private var lblTitle: TextView
    private var lblSubtitle: TextView

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With attachToRoot true, the inflated views become children of this view and the returned
        // rootView is this view, so the lookups below search those new children.
        val rootView = inflater.inflate(R.layout.moni_debt_settlement_method, this, true)

        parentLayout = rootView.findViewById(R.id.parentLayout)
        lblTitle = rootView.findViewById(R.id.lblTitle)
        lblSubtitle = rootView.findViewById(R.id.lblSubtitle)

        attrs?.let {
            // XML attributes are read from the MoniHorizontalButton styleable, so a layout uses
            // that styleable's title and subtitle names here.
            val attributes =
                context.obtainStyledAttributes(it, R.styleable.MoniHorizontalButton)
            // getString gives null for an attribute missing from the XML, which leaves that label
            // empty.
            setTitle(attributes.getString(R.styleable.MoniHorizontalButton_title))
            setSubtitle(attributes.getString(R.styleable.MoniHorizontalButton_subtitle))
            attributes.recycle()
        }
    }


    /**
     * The listener goes to parentLayout instead of this outer view.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        parentLayout.setOnClickListener(listener)
    }

    fun setTitle(title: String?) {
        lblTitle.text = title
    }

    fun setSubtitle(subtitle: String?) {
        lblSubtitle.text = subtitle
    }
}
