/*
 * Fills a RecyclerView with a mixed list of header rows and transaction rows. getItemViewType
 * reads each item's type, onCreateViewHolder inflates the header layout for TYPE_HEADER and the
 * transaction layout otherwise, and onBindViewHolder passes the item to that holder's bind.
 * Transaction rows are turned into a display record by TransactionRecyclerItem.getFromProduct, and
 * taps send the row's Product to the TransactionItemInterface given at construction.
 */
package co.com.nornevan.main.dashboard.ui.history.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import co.com.nornevan.feature.dateWithMonthName
import co.com.nornevan.feature.formatMoneyWithComma
import co.com.nornevan.main.R
import co.com.nornevan.model.history.Product

import kotlinx.android.extensions.LayoutContainer

class TransactionListAdapter(
        var list: List<TransactionListItem>,
        private val onClick: TransactionItemInterface
) : RecyclerView.Adapter<TransactionListAdapter.ParentViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParentViewHolder {
        // Every type other than TYPE_HEADER gets a transaction ViewHolder, so each non-header item
        // must be a TransactionItem or the cast in its bind throws.
        if (viewType == TransactionListItem.TYPE_HEADER) {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.moni_transaction_item_header, parent, false)
            return HeaderViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.moni_transaction_item, parent, false)
            return ViewHolder(view, onClick)
        }
    }

    override fun onBindViewHolder(holder: ParentViewHolder, position: Int) {
        holder.bind(list[position])
    }

    override fun getItemViewType(position: Int): Int {
        return list[position].type
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Appends in order; three items added to a list of five are notified at positions 5, 6 and 7.
     */
    fun addItems(items: List<TransactionListItem>) {
        items.forEach {
            // Because list is a var of read-only List type, this builds a new list with the item
            // appended and reassigns it, leaving the caller's original list unchanged.
            list += it
            // Notified after each append, so the index is the new last position and matches what
            // getItemCount now reports.
            notifyItemInserted(list.size - 1)
        }
    }

    /**
     * Lets the adapter bind headers and transactions through a single bind call.
     */
    abstract inner class ParentViewHolder(override val containerView: View) :
            RecyclerView.ViewHolder(containerView), LayoutContainer {
        abstract fun bind(item: TransactionListItem)
    }

    inner class HeaderViewHolder(containerView: View) : ParentViewHolder(containerView) {
        private val lblMonth: TextView = containerView.findViewById(R.id.lblMonth)

        override fun bind(item: TransactionListItem) {
            // Shows whatever text the header item's toString produces.
            lblMonth.text = item.toString()
        }
    }

    inner class ViewHolder(containerView: View, val inter: TransactionItemInterface) :
            ParentViewHolder(containerView) {

        private val icon: ImageView = containerView.findViewById(R.id.icon)
        private val lblDate: TextView = containerView.findViewById(R.id.lblDate)
        private val lblDescription: TextView = containerView.findViewById(R.id.lblDescription)
        private val lblSubtitle: TextView = containerView.findViewById(R.id.lblSubtitle)
        private val lblAmount: TextView = containerView.findViewById(R.id.lblAmount)

        override fun bind(item: TransactionListItem) {

            // For a product that is neither loan nor reload, getFromProduct returns null and the
            // row is cleared, as a recycled row may still hold another product.
            TransactionRecyclerItem.getFromProduct((item as TransactionItem).transaction)?.apply {
                // Qualified with the holder because inside apply a bare icon means the record's
                // nullable drawable id; a null id clears the image.
                this@ViewHolder.icon.setImageDrawable(this.icon?.let { ContextCompat.getDrawable(containerView.context, it) })
                lblDate.text = date.dateWithMonthName()
                lblDescription.text = containerView.context.getString(description)
                lblSubtitle.text = subtitle
                lblAmount.text = amount.formatMoneyWithComma()

                (lblDate.parent as View).setOnClickListener {
                    inter.onClick(item.transaction)
                }
            } ?: run {
                icon.setImageDrawable(null)
                lblDate.text = ""
                lblDescription.text = ""
                lblSubtitle.text = ""
                lblAmount.text = ""
                (lblDate.parent as View).setOnClickListener(null)
            }
        }
    }

    /**
     * Display-ready values for one row: resource ids for the icon and description, a date string
     * for dateWithMonthName and an amount for formatMoneyWithComma.
     */
    data class TransactionRecyclerItem(
            val icon: Int? = null,
            val date: String,
            val description: Int,
            val subtitle: String? = "",
            val amount: Float
    ) {
        companion object {
            fun getFromProduct(product: Product): TransactionRecyclerItem? {
                // Loan is tested before reload, so a type with both flags set is shown as a loan;
                // both branches use the product state's text as the subtitle.
                return if (product.type.isLoan) {
                    TransactionRecyclerItem(
                            icon = R.drawable.ic_transaction_loan,
                            date = product.date,
                            description = R.string.you_solicited_a_loan,
                            subtitle = product.state.toString(),
                            amount = product.amount
                    )
                } else if (product.type.isReload) {
                    TransactionRecyclerItem(
                            icon = R.drawable.ic_transaction_reload,
                            date = product.date,
                            description = R.string.you_recharged_a_phone,
                            subtitle = product.state.toString(),
                            amount = product.amount
                    )
                } else {
                    null
                }
            }
        }
    }

    /**
     * Receives the Product of a tapped transaction row.
     */
    interface TransactionItemInterface {
        fun onClick(product: Product)
    }
}
