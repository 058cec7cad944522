/*
 * A reusable row that shows a title and a value, and copies the value to the clipboard when its
 * copy button is tapped. The constructor inflates its layout into itself, changes the button's
 * alignment for large fonts, then reads the title and info from XML attributes. setTitle and
 * setInfo can replace either later, and copying reads whatever the labels hold at tap time.
 */
package co.com.nornevan.devolutions.cancellation

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import co.com.nornevan.devolutions.R

class MoniBankInfoItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private val lblTitle: TextView
    private val lblInfo: TextView
    private val btnCopy: TextView

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.moni_bank_info_item, this, true)
        lblTitle = view.findViewById(R.id.lblTitle)
        lblInfo = view.findViewById(R.id.lblInfo)
        btnCopy = view.findViewById(R.id.btnCopy)
        btnCopy.setOnClickListener { copyToClipboard() }

        // Remove vertical centering on larger font sizes
        try {
            // With a font scale of 1.3, say, the check passes and the button stops being centered
            // vertically; at 1.0 it stays centered.
            if (Settings.System.getFloat(context.contentResolver,
                            Settings.System.FONT_SCALE) > 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // removeRule needs API 17, and the cast holds only while btnCopy's parent in
                    // moni_bank_info_item is a RelativeLayout.
                    val params = btnCopy.layoutParams as RelativeLayout.LayoutParams
                    params.removeRule(RelativeLayout.CENTER_VERTICAL)
                    btnCopy.layoutParams = params
                }
            }
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
        }

        // Get custom attributes
        if (attrs != null) {
            val typedArray = getContext().theme.obtainStyledAttributes(attrs, R.styleable.MoniBankInfoItem, 0, 0)
            // android:text supplies the title and the custom info attribute supplies the value; a
            // missing attribute yields null, which leaves that label empty.
            setTitle(typedArray.getString(R.styleable.MoniBankInfoItem_android_text))
            setInfo(typedArray.getString(R.styleable.MoniBankInfoItem_info))
            typedArray.recycle()
        }
    }

    fun setTitle(title: String?) {
        lblTitle.text = title
    }

    fun setInfo(info: String?) {
        lblInfo.text = info
    }

    private fun copyToClipboard() {
        val clipboard = context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(lblTitle.text, lblInfo.text)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(context, String.format(context!!.getString(R.string.copied_to_clipboard), lblTitle.text), Toast.LENGTH_SHORT).show()
    }

}
