/*
 * Builds a notification card from a title, a main text and an action button, filled from
 * MoniDashboardNotification XML attributes or from setters. Setting the title also resizes the
 * main text, so the card shows either a title with a 15sp body or a lone 18sp body. Only the
 * action button receives taps.
 */
package co.com.nornevan.feature.ui.card

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import co.com.nornevan.feature.R
import co.com.nornevan.feature.ui.button.MoniBlueButton
import co.com.nornevan.feature.ui.textview.MoniSubtitleTextView
import co.com.nornevan.feature.ui.textview.MoniTitleTextView

class MoniDashboardNotification : LinearLayout {
    private lateinit var titleText: MoniTitleTextView
    private lateinit var mainText: MoniSubtitleTextView
    private lateinit var btnAction: MoniBlueButton

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    /**
     * The views are looked up before the attributes are applied because the setters write to these
     * lateinit fields.
     */
    private fun init(context: Context, attrs: AttributeSet?) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rootView = inflater.inflate(R.layout.moni_simple_dashboard_notification, this, true)
        titleText = rootView.findViewById(R.id.titleText)
        mainText = rootView.findViewById(R.id.mainText)
        btnAction = rootView.findViewById(R.id.btnAction)

        attrs?.let {
            val attributes =
                context.obtainStyledAttributes(it, R.styleable.MoniDashboardNotification)
            // A missing titleText attribute yields null, which hides the title and enlarges the
            // main text.
            setTitleText(attributes.getString(R.styleable.MoniDashboardNotification_titleText))
            setMainText(attributes.getString(R.styleable.MoniDashboardNotification_mainText))
            setBtnActionText(attributes.getString(R.styleable.MoniDashboardNotification_buttonText))
            attributes.recycle()
        }
    }

    /**
     * With "Hi", the title shows and the main text drops to 15sp. With null, the title is GONE so
     * it takes no space, and the main text grows to 18sp; the old title text stays in the hidden
     * view.
     */
    fun setTitleText(text: String?) {
        if (text != null) {
            titleText.text = text
            titleText.visibility = View.VISIBLE
            mainText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F)
        } else {
            mainText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F)
            titleText.visibility = View.GONE
        }
    }
    fun setMainText(text: String?) {
        mainText.text = text
    }
    fun setBtnActionText(text: String?) {
        btnAction.text = text
    }

    /**
     * Taps on the rest of the card do not reach this listener.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        btnAction.setOnClickListener(listener)
    }
}
