/*
 * Builds a validation notice card with a title, a subtitle, an icon and an action button, each
 * controlled by its own setter. Every setter follows one rule: a non-null value is applied and the
 * view made VISIBLE, while null makes the view GONE so the layout closes the gap. The card's click
 * listener is attached to the action button.
 */
package co.com.nornevan.feature.ui.card

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import co.com.nornevan.feature.R

class MoniDashboardValidationNotification : ConstraintLayout {
    /**
     * These fields are nullable and filled in initialize; the !! uses below rely on the inflated
     * layout containing each id.
     */
    private var lblTitle: TextView? = null
    private var lblSubtitle: TextView? = null
    private var imgIcon: ImageView? = null
    private var btnAction: Button? = null

    constructor(context: Context) : super(context) {
        initialize(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initialize(context, attrs)
    }

    private fun initialize(context: Context, attrs: AttributeSet?) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rootView = inflater.inflate(R.layout.moni_validation_dashboard_notification, this, true)
        lblTitle = rootView.findViewById(R.id.lblTitle)
        lblSubtitle = rootView.findViewById(R.id.lblSubtitle)
        imgIcon = rootView.findViewById(R.id.imgIcon)
        btnAction = rootView.findViewById(R.id.btnAction)
    }

    fun setTitle(title: String?) {
        if (title != null) {
            lblTitle!!.text = title
            lblTitle!!.visibility = View.VISIBLE
        } else {
            // Hiding leaves the previous text in place; the next non-null call replaces it.
            lblTitle!!.visibility = View.GONE
        }
    }

    fun setSubtitle(subtitle: String?) {
        if (subtitle != null) {
            lblSubtitle!!.text = subtitle
            lblSubtitle!!.visibility = View.VISIBLE
        } else {
            lblSubtitle!!.visibility = View.GONE
        }
    }

    fun setButtonText(buttonText: String?) {
        if (buttonText != null) {
            btnAction!!.text = buttonText
            btnAction!!.visibility = View.VISIBLE
        } else {
            // The click listener stays attached while the button is GONE, so it works again once a
            // later call shows the button.
            btnAction!!.visibility = View.GONE
        }
    }

    fun setDrawable(drawable: Drawable?) {
        if (drawable != null) {
            imgIcon!!.setImageDrawable(drawable)
            imgIcon!!.visibility = View.VISIBLE
        } else {
            // The previous drawable stays set while hidden.
            imgIcon!!.visibility = View.GONE
        }
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        btnAction!!.setOnClickListener(listener)
    }
}
