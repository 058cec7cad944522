/*
 * Shows a list of Card items in a RecyclerView, one image row each, inflated from
 * dashboard_news_item. Each ViewHolder loads its card's image and passes taps to the
 * NewsAdapterInterface given at construction. setItems replaces the whole list.
 */
package co.com.nornevan.main.dashboard.ui.dashboard.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import co.com.nornevan.main.R

class NewsAdapter(
    private var newsList: List<Card>,
    private val newsAdapterInterface: NewsAdapterInterface
) : RecyclerView.Adapter<NewsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.dashboard_news_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindTo(newsList[position])
    }

    override fun getItemCount(): Int {
        return newsList.size
    }

    fun setItems(it: List<Card>) {
        newsList = it
        // No diff is computed, so every visible row is rebound; without this call the list keeps
        // showing stale rows.
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val imgView: ImageView = itemView.findViewById(R.id.imgView)

        fun bindTo(card: Card) {
            imgView.load(card.imageUrl)
            // The listener is set again on each bind, so a recycled row reports the card now bound
            // rather than an earlier one.
            imgView.setOnClickListener { newsAdapterInterface.onNewsClick(card) }
        }
    }
}
