/*
 * Builds a compound button that inflates its own layout into itself and then offers setters for
 * the title and the icon. An icon can be set from a Drawable at once, or loaded later by Picasso
 * from a URI string.
 */
package co.nornevan.assistance.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import co.nornevan.assistance.R
import com.squareup.picasso.Picasso

class AssistanceButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    private lateinit var ctx: Context
    private lateinit var lblTitle: TextView
    private lateinit var imageIcon: ImageView

    /**
     * This runs during construction, so the lateinit views are bound before any setter is called.
     */
    init {
        init(context)
    }

    private fun init(context: Context){
        this.ctx = context
        val inflater : LayoutInflater?
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With attachToRoot set to true, the inflated children are added straight into this
        // LinearLayout.
        inflater.inflate(R.layout.assistance_button, this, true)

        lblTitle = findViewById(R.id.lblTitle);
        imageIcon = findViewById(R.id.imageIcon)
    }

    fun setText(text: String) {
        lblTitle.text = text
    }

    fun setIcon(icon: Drawable) {
        imageIcon.setImageDrawable(icon)
    }

    fun setIcon(uri: String){
        // Picasso loads the image asynchronously, so it shows up after this call returns.
        Picasso.get().load(uri).into(imageIcon)
    }
}
