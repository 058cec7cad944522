/*
 * Compound view that shows one numbered step. It inflates moni_add_funds_step into itself and
 * keeps the step-number and label TextViews. When it is built from a layout, it fills them from
 * the android:text and step XML attributes.
 */
package co.com.nornevan.feature.ui.button

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import co.com.nornevan.feature.R

class MoniAddFundsStep @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private var stepNumber: TextView
    private var lblText: TextView

    init {
        val inflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.moni_add_funds_step, this, true)
        stepNumber = view.findViewById(R.id.stepNumber)
        lblText = view.findViewById(R.id.lblText)
        // Only layout-inflated instances have attrs; the TypedArray is recycled after both values
        // are read.
        attrs?.let {
            val a = getContext().theme.obtainStyledAttributes(
                it,
                R.styleable.MoniAddFundsStep,
                0, 0
            )
            setText(a.getString(R.styleable.MoniAddFundsStep_android_text))
            setStepNumber(a.getString(R.styleable.MoniAddFundsStep_step))
            a.recycle()
        }
    }

    /**
     * Clicks are attached to the step number's parent container rather than to this view, so that
     * parent must be a LinearLayout or the cast throws.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        (stepNumber.parent as LinearLayout).setOnClickListener(l)
    }

    fun setText(text: String?) {
        lblText.text = text
    }

    fun setStepNumber(step: String?) {
        stepNumber.text = step
    }
}
