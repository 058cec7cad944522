/*
 * Dashboard header view that inflates layout_moni_dashboard_header into itself and offers setters
 * for an icon, a text line, a large text, a side image and an action button. Callers fill it after
 * construction, and each setter touches only one child view. Icon, large text and button are made
 * visible when set. setBigText(null) and hideButton remove their views with GONE.
 */
package co.com.nornevan.main.dashboard.ui.dashboard.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import co.com.nornevan.feature.toHtml
import co.com.nornevan.main.R

class MoniDashboardHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val imgIcon: ImageView
    private val lblText: TextView
    private val lblBigText: TextView
    private val btnAction: Button

    private val imgMoni: ImageView

    init {
        // Attaching to this makes the header the parent of the inflated children, so the
        // findViewById calls below can find them.
        val view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.layout_moni_dashboard_header, this, true)

        imgIcon = view.findViewById(R.id.imgIcon)
        lblText = view.findViewById(R.id.lblText)
        lblBigText = view.findViewById(R.id.lblBigText)
        btnAction = view.findViewById(R.id.btnAction)
        imgMoni = view.findViewById(R.id.imgMoni)
    }

    fun setIcon(drawable: Drawable?) {
        imgIcon.setImageDrawable(drawable)
        imgIcon.visibility = View.VISIBLE
    }

    fun setText(text: String) {
        lblText.text = text
    }

    /**
     * Passes the text through toHtml before display, unlike setText, which shows it as given.
     */
    fun setHtmlText(text: String) {
        lblText.text = text.toHtml()
    }

    fun setBigText(text: String?) {
        // GONE takes the label out of the layout instead of leaving stale text from an earlier
        // call.
        if (text == null) {
            lblBigText.visibility = View.GONE
            return
        }

        lblBigText.text = text
        lblBigText.visibility = View.VISIBLE
    }

    fun setImgMoni(drawable: Drawable?) {
        imgMoni.setImageDrawable(drawable)
    }

    fun setButton(text: String, clickListener: () -> Unit) {
        btnAction.text = text
        // Replaces any earlier listener; the lambda runs on every click.
        btnAction.setOnClickListener { clickListener() }
        btnAction.visibility = View.VISIBLE
    }

    fun hideButton() {
        btnAction.visibility = View.GONE
    }
}
