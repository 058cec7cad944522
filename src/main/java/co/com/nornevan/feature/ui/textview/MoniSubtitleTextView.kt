/*
 * Custom text view for subtitles. Both constructors run the same setup, which applies a fixed bold
 * font, horizontal centering, a default color and an 18-unit size. A layout-supplied
 * android:textColor then replaces the color.
 */
package co.com.nornevan.feature.ui.textview

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import co.com.nornevan.feature.R
import co.com.nornevan.feature.ui.toPx

class MoniSubtitleTextView : AppCompatTextView {

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    private fun init(ctx: Context, attrs: AttributeSet? = null) {
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18f.toPx())
        this.typeface = ResourcesCompat.getFont(ctx, R.font.circularstd_bold)
        this.gravity = Gravity.CENTER_HORIZONTAL
        this.setTextColor(resources.getColor(R.color.moniSubtitleColor))

        // The one-argument constructor passes no attributes, so instances built in code keep the
        // default color.
        attrs?.let {
            val array = ctx.obtainStyledAttributes(it, R.styleable.MoniSubtitleTextView, 0, 0)
            if (array.hasValue(R.styleable.MoniSubtitleTextView_android_textColor)) {
                this.setTextColor(array.getColor(R.styleable.MoniSubtitleTextView_android_textColor, 0))
            }
            // Recycling returns the shared attribute array, so it must come after the last read
            // from it.
            array.recycle()
        }
    }

}
