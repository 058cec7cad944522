/*
 * Card view that inflates layout_moni_overdue_header and shows a debt amount above a pay button.
 * setDebtAmount fills the you_got_a_debt_of string with the formatted amount and renders it as
 * HTML. setClickListener decides what the button does.
 */
package co.com.nornevan.main.dashboard.ui.dashboard.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView

import co.com.nornevan.feature.formatMoneyWithComma
import co.com.nornevan.feature.toHtml
import co.com.nornevan.main.R

import com.google.android.material.card.MaterialCardView

class MoniOverdueHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MaterialCardView(context, attrs, defStyleAttr) {

    private val btnPayDebt: Button
    private val lblDebtAmount: TextView

    init {
        val view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.layout_moni_overdue_header, this, true)

        btnPayDebt = view.findViewById(R.id.btnPayDebt)
        lblDebtAmount = view.findViewById(R.id.lblDebtAmount)
    }

    fun setDebtAmount(amount: Float) {
        // String.format puts the formatted amount into the first placeholder of the resource
        // string and uses the default locale.
        val text = String.format(
            context.getString(R.string.you_got_a_debt_of),
            amount.formatMoneyWithComma()
        )
        lblDebtAmount.text = text.toHtml()
    }

    fun setClickListener(action: () -> Unit) {
        // Each call replaces the previous listener on the pay button.
        btnPayDebt.setOnClickListener { action() }
    }
}
