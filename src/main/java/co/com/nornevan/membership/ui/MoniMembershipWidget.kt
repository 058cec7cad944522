/*
 * Compound view that inflates a layout with an amount label and an activation switch into itself
 * and exposes them through setters. The init block inflates the layout and binds both lateinit
 * fields before any other member can run. isChecked reports the switch state only while the widget
 * is visible.
 */
package co.com.nornevan.membership.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import co.com.nornevan.feature.formatMoneyWithComma
import co.com.nornevan.membership.R

class MoniMembershipWidget @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private lateinit var txtAmount: TextView
    private lateinit var switchActivate: Switch

    init {
        init(context)
    }

    private fun init(context: Context) {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Passing attachToRoot as true makes this LinearLayout the parent of the inflated views,
        // so the findViewById calls below find them.
        inflater.inflate(R.layout.moni_membership_widget, this, true)

        txtAmount = findViewById(R.id.txtAmount)
        switchActivate = findViewById(R.id.switchActivate)
    }

    /**
     * Passing null removes any listener set earlier.
     */
    fun setChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        switchActivate.setOnCheckedChangeListener(listener)
    }

    fun setAmount(amount: Float) {
        txtAmount.text = formatMoneyWithComma(amount)
    }

    // A hidden widget always counts as checked
    val isChecked: Boolean get() {
        return if (visibility == View.VISIBLE)
            switchActivate.isChecked
        else true
    }
}
