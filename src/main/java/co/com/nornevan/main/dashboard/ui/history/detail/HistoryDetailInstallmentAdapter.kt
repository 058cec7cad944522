/*
 * Binds a fixed list of installments to RecyclerView rows inflated from item_installment. Each row
 * shows the installment number, a state badge and the expiration date. The badge's card color,
 * icon, padding, text color and text all depend on whether the state is Paid, Overdue or anything
 * else. onBindViewHolder passes the item at the position to bindTo, which rewrites every badge
 * property on each call because holders are recycled across rows.
 */
package co.com.nornevan.main.dashboard.ui.history.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import co.com.nornevan.feature.dateWithBar
import co.com.nornevan.main.R
import co.com.nornevan.model.history.ProductInstallment
import co.com.nornevan.model.history.ProductState
import com.google.android.material.card.MaterialCardView

class HistoryDetailInstallmentAdapter(private val installmentSet: List<ProductInstallment>) :
    RecyclerView.Adapter<HistoryDetailInstallmentAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val lblTitle: TextView = itemView.findViewById(R.id.lblTitle)
        private val cardState: MaterialCardView = itemView.findViewById(R.id.cardState)
        private val lblState: TextView = itemView.findViewById(R.id.lblState)
        private val lblDate: TextView = itemView.findViewById(R.id.lblDate)

        fun bindTo(productInstallment: ProductInstallment) {
            // The title is the localized installment word, a space and the number, e.g.
            // "Installment 3" for number 3 with an English string.
            lblTitle.text =
                itemView.context.getString(R.string.installment) + " " + productInstallment.number

            // Paid and Overdue each get their own card color; every other state falls back to the
            // neutral stepper background.
            itemView.context.let { context ->

                cardState.setCardBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        when (productInstallment.state) {
                            is ProductState.Paid -> R.color.greenReturn
                            is ProductState.Overdue -> R.color.inDebtColor
                            else -> R.color.simpleStepperBackground
                        }
                    )
                )

                productInstallment.state.let { state ->
                    if (state is ProductState.Paid) {
                        // A check icon marks paid installments.
                        lblState.setCompoundDrawables(
                            ContextCompat.getDrawable(
                                itemView.context,
                                R.drawable.ic_done_10dp
                            ),
                            null,
                            null,
                            null
                        )
                        // The negative drawable padding pulls the label text back toward the icon,
                        // and the 25 left padding keeps the icon off the card edge; both are raw
                        // pixels, not dp.
                        lblState.compoundDrawablePadding = -35
                        lblState.setPadding(25, 2, 0, 2)
                    } else if (state is ProductState.Overdue) {
                        // Overdue uses a close icon with the same spacing as Paid.
                        lblState.setCompoundDrawables(
                            ContextCompat.getDrawable(
                                itemView.context,
                                R.drawable.ic_close_10dp
                            ),
                            null,
                            null,
                            null
                        )
                        lblState.compoundDrawablePadding = -35
                        lblState.setPadding(25, 2, 0, 2)
                    } else {
                        // Clearing the icon and resetting the left padding matters, since a
                        // recycled holder may still carry a Paid or Overdue icon from an earlier
                        // row.
                        lblState.setCompoundDrawables(null, null, null, null)
                        lblState.setPadding(0, 2, 0, 2)
                    }
                    // White text sits on the colored Paid and Overdue cards; other states use dark
                    // sky blue on the neutral card.
                    lblState.setTextColor(
                        ContextCompat.getColor(
                            context,
                            when (state) {
                                is ProductState.Paid, is ProductState.Overdue -> android.R.color.white
                                else -> R.color.darkSkyBlue
                            }
                        )
                    )
                    // Paid and Overdue show the state's own toString text; other states show the
                    // expiration label instead of a state name.
                    lblState.text = when (state) {
                        is ProductState.Paid, is ProductState.Overdue -> state.toString()
                        else -> itemView.context.getString(R.string.expiration)
                    }
                }

                lblDate.text = productInstallment.expiration.dateWithBar()
            }
        }

    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself; parent is still passed
     * so the layout params from item_installment apply.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_installment,
            parent,
            false
        )
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = installmentSet.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindTo(installmentSet[position])
    }

}
