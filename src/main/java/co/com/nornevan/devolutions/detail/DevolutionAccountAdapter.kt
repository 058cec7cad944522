/*
 * Shows one card per bank with the bank name, account suffix and total, and each card holds a
 * vertical nested list of that bank's installments. A tap on an installment goes from the inner
 * adapter's callback to the listener passed in by the host screen. When more than one bank is
 * shown, each card gets a fixed width so that several cards fit side by side in the host's
 * horizontal list.
 */
package co.com.nornevan.devolutions.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.com.nornevan.devolutions.R
import co.com.nornevan.feature.formatMoneyWithComma
import co.com.nornevan.model.devolutions.DevolutionByBank
import co.com.nornevan.model.history.ProductType

/**
 * The list may be null: getItemCount then reports zero, so onBindViewHolder is never asked for a
 * position.
 */
internal class DevolutionAccountAdapter(
    private val list: List<DevolutionByBank>?,
    private val listener: DevolutionAccountInterface
) : RecyclerView.Adapter<DevolutionAccountAdapter.ViewHolder>() {

    /**
     * Receives the product id and type of the tapped installment row, relayed unchanged from the
     * inner adapter.
     */
    internal interface DevolutionAccountInterface {
        fun onViewProduct(productId: Int, productType: ProductType)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context: Context = parent.context
        val itemView = LayoutInflater.from(context).inflate(R.layout.card_bank_devolution, parent, false)
        return ViewHolder(itemView, context)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // isUnique is true only when exactly one bank is listed, and it decides whether the card
        // keeps its layout width or is narrowed.
        holder.bindTo(list!![position], list.size == 1)
    }

    override fun getItemCount() = list?.size ?: 0

    /**
     * Declared inner so that bindTo can reach the outer listener; the context is kept for the
     * dp-to-pixel conversion.
     */
    inner class ViewHolder(itemView: View, private val context: Context) : RecyclerView.ViewHolder(itemView) {
        private val detailLayout: ConstraintLayout = itemView.findViewById(R.id.detailLayout)

        private val lblBank: TextView = itemView.findViewById(R.id.lblBank)
        private val lblBankAccount: TextView = itemView.findViewById(R.id.lblBankAccount)
        private val lblTotalAmount: TextView = itemView.findViewById(R.id.lblTotalAmount)

        private val recyclerView: RecyclerView = itemView.findViewById(R.id.recyclerView)

        /**
         * The layout manager and fixed size are set once per holder, and only the adapter is
         * swapped on each bind.
         */
        init {
            val layoutManager = LinearLayoutManager(context)
            recyclerView.layoutManager = layoutManager
            recyclerView.setHasFixedSize(true)
        }

        fun bindTo(devolution: DevolutionByBank, isUnique: Boolean) {
            val list = devolution.installments

            lblBank.text = devolution.bankName.capitalize()
            lblBankAccount.text =
                String.format(itemView.context.getString(R.string.bank_account_ended_in), devolution.bankLast4)
            lblTotalAmount.text = formatMoneyWithComma(devolution.total)


            // A new inner adapter is built on every bind, so a recycled holder shows the
            // installments of the bank now bound to it.
            recyclerView.adapter = DevolutionInstallmentAdapter(list,
                object : DevolutionInstallmentAdapter.DevolutionInstallmentInterface {
                    override fun onClick(productId: Int, productType: ProductType) {
                        listener.onViewProduct(productId, productType)
                    }
                })

            if (!isUnique) {
                // Only the multi-bank case sets the width; a single card keeps the width from its
                // layout file.
                detailLayout.layoutParams = detailLayout.layoutParams.apply { width = dp2px(295f) }
            }
        }

        /**
         * Rounds to the nearest pixel by adding 0.5 before truncating: 295dp at density 1.5 gives
         * 442.5 + 0.5 = 443.0, which is 443 px, and at density 2 it gives 590 px.
         */
        private fun dp2px(dp: Float): Int {
            return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
        }
    }
}
