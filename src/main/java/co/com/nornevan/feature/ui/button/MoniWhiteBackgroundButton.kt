/*
 * Supplies only colours to MoniRoundButton. When enabled it uses darkSkyBlue for both border and
 * text; when disabled it uses a white border and textDisable text. The background is white in both
 * states.
 */
package co.com.nornevan.feature.ui.button

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import co.com.nornevan.feature.R

class MoniWhiteBackgroundButton : MoniRoundButton {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun getBorderColor(): Int {
        return resources.getColor(R.color.darkSkyBlue)
    }

    override fun getDisabledBorderColor(): Int {
        return resources.getColor(android.R.color.white)
    }

    override fun getTextColor(): Int {
        return resources.getColor(R.color.darkSkyBlue)
    }

    override fun getDisabledTextColor(): Int {
        return resources.getColor(R.color.textDisable)
    }

    override fun getBackgroundColor(): Int {
        return Color.WHITE
    }

    /**
     * The background is the same white as in the enabled state, so only the border and text
     * colours mark the disabled state.
     */
    override fun getDisabledBackgroundColor(): Int {
        return Color.WHITE
    }

}
