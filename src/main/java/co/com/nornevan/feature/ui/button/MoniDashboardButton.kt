/*
 * Card-style dashboard button that inflates moni_dashboard_button into itself. It then fills the
 * title, subtitle, info, image, lock state and background colour from XML attributes. Locking
 * depends on the subtitle: a non-empty subtitle locks the card. A locked card with a subtitle
 * shows an empty lock image and stays clickable. A locked card without one shows the lock icon and
 * is not clickable.
 */
package co.com.nornevan.feature.ui.button

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import co.com.nornevan.feature.R
import co.com.nornevan.feature.gone
import co.com.nornevan.feature.visible

import com.google.android.material.card.MaterialCardView

class MoniDashboardButton : MaterialCardView {

    private lateinit var ctx: Context
    private lateinit var txtTitle: TextView
    private lateinit var txtSubtitle: TextView
    private lateinit var txtInfo: TextView
    private lateinit var imageView: ImageView
    private lateinit var imgLock: ImageView
    private lateinit var layout: ConstraintLayout
    private var locked: Boolean = false
    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    /**
     * Called from both constructors, so every lateinit view is bound before any setter runs.
     * Code-built instances skip the attribute block, so no radius or background colour is set for
     * them here.
     */
    private fun init(context: Context, attrs: AttributeSet?) {
        val inflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.moni_dashboard_button, this, true)
        ctx = context
        txtTitle = findViewById(R.id.txtTitle)
        txtSubtitle = findViewById(R.id.txtSubtitle)
        txtInfo = findViewById(R.id.txtInfo)
        imageView = findViewById(R.id.image)
        imgLock = findViewById(R.id.imgLock)
        layout = findViewById(R.id.layout)
        attrs?.let {
            val a = ctx.obtainStyledAttributes(attrs, R.styleable.MoniDashboardButton)
            a.getString(R.styleable.MoniDashboardButton_title)?.let {
                setTitle(it)
            }
            a.getString(R.styleable.MoniDashboardButton_subtitle)?.let {
                setSubtitle(it)
            }
            a.getString(R.styleable.MoniDashboardButton_info)?.let {
                setInfo(it)
            }
            a.getDrawable(R.styleable.MoniDashboardButton_image)?.let {
                setDrawable(it)
            }
            // Runs after setSubtitle, so the locked attribute has the last word. With a subtitle
            // but no locked attribute, setSubtitle locks the card, then this call with false
            // unlocks it and hides the lock image.
            setLocked(a.getBoolean(R.styleable.MoniDashboardButton_locked, false))
            setBackColor(a.getColor(R.styleable.MoniDashboardButton_backColor, 0))
            // With density 2.0 the corner radius is 8 * 2.0 + 0.5 = 16.5 px.
            radius = dp2px(8f)
            a.recycle()
        }
    }

    /**
     * Method to set the title
     */
    fun setTitle(title: String) {
        txtTitle.text = title
    }

    /**
     * Method to set the subtitle
     *
     * @param subtitle the string to set
     */
    fun setSubtitle(subtitle: String?) {
        txtSubtitle.text = subtitle
        if (!subtitle.isNullOrEmpty()) {
            setLocked(true)
        }
    }

    fun setInfo(info: String?) {
        txtInfo.text = info
        // Null or empty info goes through gone(), and anything else through visible().
        if (info == null || info.isEmpty()) {
            txtInfo.gone()
        } else {
            txtInfo.visible()
        }
    }

    fun setDrawable(image: Drawable) {
        imageView.setImageDrawable(image)
    }

    fun setLocked(locked: Boolean) {
        this.locked = locked
        this.isClickable = !locked
        if (locked) {
            imgLock.visible()
            // Reads the subtitle already shown, so setSubtitle must run before setLocked for this
            // branch to see it.
            if (txtSubtitle.text.isNullOrEmpty()) {
                imgLock.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_lock))
            } else {
                imgLock.setImageDrawable(null)
                this.isClickable = true
            }
        } else {
            imgLock.gone()
        }
    }

    fun setBackColor(@ColorInt color: Int) {
        layout.setBackgroundColor(color)
    }

    private fun dp2px(dp: Float): Float {
        return dp * resources.displayMetrics.density + 0.5f
    }
}
