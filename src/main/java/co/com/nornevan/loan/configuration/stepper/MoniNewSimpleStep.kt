/*
 * Draws one step of a stepper as a compound view, inflating its own layout and painting it from
 * three flags: done, active and last. Every constructor runs init, which binds the child views,
 * loads the step drawables, reads the flags and the label from XML attributes when present, and
 * then calls drawStep. drawStep is the only method that repaints. The isActive and isDone
 * properties and setLast only store flags, so callers must call drawStep after changing them.
 * Colors are fixed field values and the three backgrounds are drawables.
 */
package co.com.nornevan.loan.configuration.stepper

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import co.com.nornevan.loan.R

class MoniNewSimpleStep : FrameLayout {
    private lateinit var layout: FrameLayout
    private lateinit var txtLabel: TextView
    private lateinit var imgDone: ImageView
    private lateinit var view: View
    private lateinit var layoutBack: RelativeLayout
    /**
     * Fixed colors; nothing in this class reassigns them.
     */
    private var textColorActive: Int = Color.parseColor("#ffffff")
    private var textColorInactive: Int = Color.parseColor("#c6d1d7")
    private var backgroundColorActive: Int = Color.parseColor("#45d8c7")
    private var backgroundColorInactive: Int = Color.parseColor("#ffffff")
    /**
     * Filled once in init and declared nullable.
     */
    private var backgroundActiveStep: Drawable? = null
    private var backgroundInactiveStep: Drawable? = null
    private var backgroundDoneStep: Drawable? = null
    /**
     * State read by drawStep; a step with no XML attributes starts not done, not active and not
     * last.
     */
    private var done: Boolean = false
    private var active: Boolean = false
    private var isLast: Boolean = false

    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs, defStyle)
    }

    /**
     * Inflates into this frame with attachToRoot true, so the step layout becomes this view's
     * child. The lateinit views must be bound here before setLabel and drawStep touch them.
     */
    fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        val inflater: LayoutInflater = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
        inflater.inflate(R.layout.moni_simple_step, this, true)

        layout = findViewById(R.id.layout)

        txtLabel = findViewById(R.id.txtLabel)
        imgDone = findViewById(R.id.imgDone)
        view = findViewById(R.id.view)
        layoutBack = findViewById(R.id.layoutBack)

        // Both branches load the same three drawables, through the platform call from API 21 up
        // and through ContextCompat below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            backgroundActiveStep = context.getDrawable(R.drawable.background_active_step)
            backgroundInactiveStep = context.getDrawable(R.drawable.background_inactive_step)
            backgroundDoneStep = context.getDrawable(R.drawable.background_done_step)
        } else {
            backgroundActiveStep = ContextCompat.getDrawable(context, R.drawable.background_active_step)
            backgroundInactiveStep = ContextCompat.getDrawable(context, R.drawable.background_inactive_step)
            backgroundDoneStep = ContextCompat.getDrawable(context, R.drawable.background_done_step)
        }

        if (attrs != null) {
            // Reads the label and flags only when the view is inflated from XML; the TypedArray is
            // recycled once all four values are read.
            val array = context.obtainStyledAttributes(attrs, R.styleable.MoniNewSimpleStep, defStyle, 0)
            setLabel(array.getString(R.styleable.MoniNewSimpleStep_android_text))
            done = array.getBoolean(R.styleable.MoniNewSimpleStep_done, false)
            active = array.getBoolean(R.styleable.MoniNewSimpleStep_active, false)
            isLast = array.getBoolean(R.styleable.MoniNewSimpleStep_last, false)
            array.recycle()
        }

        drawStep()
    }

    fun setLabel(label: String?) {
        txtLabel.text = label
    }

    /**
     * Precedence is done, then active, then inactive. For example, a step that is both done and
     * active is drawn as done.
     */
    fun drawStep() {
        if (done) {
            // Text color is left unchanged here because the label is hidden and the done image is
            // shown instead.
            txtLabel.visibility = GONE
            imgDone.visibility = VISIBLE

            layout.setBackgroundColor(backgroundColorActive)
            view.background = backgroundDoneStep
            layoutBack.setBackgroundColor(backgroundColorActive)
        } else {
            txtLabel.visibility = View.VISIBLE
            imgDone.visibility = View.GONE

            if (active) {
                layout.setBackgroundColor(backgroundColorActive)
                txtLabel.setTextColor(textColorActive)

                // On the last step the view gets a flat fill of the active color in place of the
                // active-step drawable, and layoutBack matches it instead of staying white.
                if (isLast) {
                    view.setBackgroundColor(backgroundColorActive)
                    layoutBack.setBackgroundColor(backgroundColorActive)
                } else {
                    view.background = backgroundActiveStep
                    layoutBack.setBackgroundColor(Color.WHITE)
                }
            } else {
                layout.setBackgroundColor(backgroundColorInactive)
                txtLabel.setTextColor(textColorInactive)
                // An inactive last step gets plain white in place of the inactive-step drawable;
                // layoutBack is white either way.
                if (isLast) {
                    view.setBackgroundColor(Color.WHITE)
                } else {
                    view.background = backgroundInactiveStep
                }
                layoutBack.setBackgroundColor(Color.WHITE)
            }
        }
    }

    /**
     * Setting this only stores the flag; the step looks the same until drawStep runs.
     */
    var isActive: Boolean get() = active; set(value) {
        active = value
    }

    var isDone: Boolean get() = done; set(value) {
        done = value
    }

    /**
     * Like the properties above, the new value shows only on the next drawStep.
     */
    fun setLast(last: Boolean) {
        isLast = last
    }
}
