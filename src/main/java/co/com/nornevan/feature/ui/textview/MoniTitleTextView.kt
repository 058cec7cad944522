/*
 * Custom text view for titles, set up like the subtitle view but with a 22-unit default size and a
 * dark blue default color. After the defaults are set, a layout may override both text color and
 * text size. Any attribute the layout does not give leaves its default in place.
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

class MoniTitleTextView : AppCompatTextView {

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    private fun init(ctx: Context, attrs: AttributeSet? = null) {
        // With COMPLEX_UNIT_PX the value is taken as raw pixels, so toPx's result gets no further
        // scaling.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22f.toPx())
        this.typeface = ResourcesCompat.getFont(ctx, R.font.circularstd_bold)
        this.gravity = Gravity.CENTER_HORIZONTAL
        this.setTextColor(resources.getColor(R.color.darkBlue))
        attrs?.let{
            val array = ctx.obtainStyledAttributes(it, R.styleable.MoniTitleTextView, 0, 0)
            if (array.hasValue(R.styleable.MoniTitleTextView_android_textColor)) {
                this.setTextColor(array.getColor(R.styleable.MoniTitleTextView_android_textColor, 0))
            }
            if(array.hasValue(R.styleable.MoniTitleTextView_android_textSize)){
                // getDimension returns the layout value already resolved to pixels, which matches
                // the pixel unit passed here.
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX, array.getDimension(R.styleable.MoniTitleTextView_android_textSize, 22f.toPx()))
            }
            array.recycle()
        }
    }
}
