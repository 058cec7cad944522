/*
 * Builds a row view by inflating its layout into itself, then setting a title and a value,
 * optionally coloring the value, and hiding the separator on the last row.
 */
package co.com.nornevan.reload.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import co.com.nornevan.feature.invisible
import co.com.nornevan.feature.visible
import co.com.nornevan.reload.R

class MoniReloadItem : ConstraintLayout {

    /**
     * Built without data, the row gets null texts and a visible separator.
     */
    constructor(context: Context) : super(context) {
        initComponent(context, null, null, null, false)
    }

    constructor(
        context: Context,
        title: String?,
        value: String?,
        valueColor: Int? = null,
        isLast: Boolean = false
    ) : super(context) {
        initComponent(context, title, value, valueColor, isLast)
    }

    private fun initComponent(
        context: Context,
        title: String?,
        value: String?,
        valueColor: Int?,
        isLast: Boolean
    ) {

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with attachToRoot true adds the layout's views as children of this view, so
        // the findViewById calls below find them.
        inflater.inflate(R.layout.moni_reload_item, this, true)

        val txtTitle = findViewById<TextView>(R.id.txtTitle)
        txtTitle.text = title

        val txtValue = findViewById<TextView>(R.id.txtValue)
        txtValue.text = value
        // Without a color the value keeps the text color set in the layout.
        valueColor?.let {
            txtValue.setTextColor(it)
        }

        val viewSeparator = findViewById<View>(R.id.viewSeparator)
        // Only the last row hides its separator; every other row shows it.
        if (isLast) viewSeparator.invisible() else viewSeparator.visible()
    }

}
