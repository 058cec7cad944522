/*
 * Feeds a fixed list of onboarding steps into a RecyclerView, inflating one item layout per step.
 * Each ViewHolder looks up its four views once when it is created, and bindTo copies an item's
 * text, step number and two drawables into them on every bind, so a recycled holder is fully
 * overwritten.
 */
package co.com.nornevan.feature.ui.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.com.nornevan.feature.ui.textview.MoniSubtitleTextView

class OnBoardDialogAdapter(val items: List<OnBoardDialogItem>) :
    RecyclerView.Adapter<OnBoardDialogAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because the RecyclerView adds the view itself, while passing
        // parent still lets the layout params apply.
        return ViewHolder(LayoutInflater.from(parent.context).inflate(
            co.com.nornevan.feature.R.layout.onboard_dialog_recycler_item,
            parent,
            false
        )
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindTo(items[position])
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val lblText: MoniSubtitleTextView
        private val imgView: ImageView
        private val lblStepNumber: TextView
        private val imgBackground: ImageView

        init {
            lblText = itemView.findViewById(co.com.nornevan.feature.R.id.lblText)
            imgView = itemView.findViewById(co.com.nornevan.feature.R.id.imgView)
            lblStepNumber = itemView.findViewById(co.com.nornevan.feature.R.id.lblStepNumber)
            imgBackground = itemView.findViewById(co.com.nornevan.feature.R.id.imgBackground)
        }

        fun bindTo(item: OnBoardDialogItem) {
            lblText.text = item.text
            // A null drawable clears the image, so a recycled holder does not keep the previous
            // step's picture.
            imgView.setImageDrawable(item.drawable)
            lblStepNumber.text = item.stepNumber.toString()
            imgBackground.setImageDrawable(item.backgroundDrawable)
        }
    }
}
