/*
 * Inflates a title and subtitle layout into this LinearLayout and offers a setter for each label.
 * Every constructor runs init, so the labels exist before any setter is called. The four-argument
 * constructor delegates to this(context) so inflation happens before it sets the text and
 * listener.
 */
package co.com.nornevan.feature.ui.button

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import co.com.nornevan.feature.R

class MoniPackageButton : LinearLayout {
    private lateinit var txtSubtitle: TextView
    private lateinit var txtTitle: TextView

    constructor(context: Context) : super(context) {
        init(context)
    }

    /**
     * The attributes reach the superclass only; no custom attributes are read, so the labels start
     * with whatever text the layout gives them.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(context)
    }

    constructor(
        context: Context,
        title: String,
        subtitle: String,
        listener: OnClickListener
    ) : this(context) {
        setTitle(title)
        setSubtitle(subtitle)
        // This view does not override setOnClickListener, so the listener is attached to the whole
        // LinearLayout.
        setOnClickListener(listener)
    }

    private fun init(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.moni_package_button, this, true)
        txtTitle = findViewById(R.id.txtTitle)
        txtSubtitle = findViewById(R.id.txtSubtitle)
    }

    fun setTitle(title: String) {
        txtTitle.text = title
    }

    fun setSubtitle(subtitle: String) {
        txtSubtitle.text = subtitle
    }
}
