package co.com.nornevan.feature.ui.button

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * Button with text and an icon beside it; the icon is set with
 * setCompoundDrawablesWithIntrinsicBounds or android:drawableStart.
 */
class MoniImageButton : AppCompatButton {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
