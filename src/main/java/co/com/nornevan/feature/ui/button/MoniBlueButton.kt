/*
 * Blue variant of MoniRoundButton that only supplies colours through overridden getters. When
 * enabled it uses dark sky blue for the background and border. When disabled it uses the
 * disabledButtonBackground colour with a textDisable border. The text is white in both states. The
 * three constructors forward unchanged to the parent's.
 */
package co.com.nornevan.feature.ui.button

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet

import co.com.nornevan.feature.R

class MoniBlueButton : MoniRoundButton {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun getBackgroundColor(): Int {
        return resources.getColor(R.color.darkSkyBlue)
    }

    override fun getBorderColor(): Int {
        return resources.getColor(R.color.darkSkyBlue)
    }

    override fun getTextColor(): Int {
        return Color.WHITE
    }

    override fun getDisabledBackgroundColor(): Int {
        return resources.getColor(R.color.disabledButtonBackground)
    }

    override fun getDisabledBorderColor(): Int {
        return resources.getColor(R.color.textDisable)
    }

    override fun getDisabledTextColor(): Int {
        return Color.WHITE
    }
}
