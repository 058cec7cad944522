/*
 * Inflates the assistance_widget layout into this LinearLayout once, at construction, and then
 * writes a formatted count into its label.
 */
package co.nornevan.assistance.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import co.nornevan.assistance.R

/**
 * Compound view that shows how many assistances are available.
 *
 * assistanceWidget.setAvailables(number)
 */
class AssistanceWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {

    private lateinit var ctx: Context
    private lateinit var lblAvailable: TextView

    init {
        init(context)
    }

    private fun init(context: Context) {
        ctx = context
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.assistance_widget, this, true)
        // lblAvailable is bound here during construction, so setAvailables can safely touch the
        // lateinit field afterwards.
        lblAvailable = findViewById(R.id.lblAvailable)
    }

    fun setAvailables(available: Int) {
        // The available string resource is a format pattern that takes the integer as its only
        // argument.
        lblAvailable.text = String.format(ctx.getString(R.string.available), available)
    }
}
