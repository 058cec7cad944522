/*
 * Shows each LoanInstallment as a row with a numbered title and an expiration date formatted by
 * dateWithBar; rows are bound by position from a list the adapter never changes.
 */
package co.com.nornevan.loan.confirmation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.com.nornevan.feature.dateWithBar
import co.com.nornevan.loan.R
import co.com.nornevan.model.loan.LoanInstallment

class LoanConfirmationInstallmentAdapter(private val list: List<LoanInstallment>):
        RecyclerView.Adapter<LoanConfirmationInstallmentAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.item_product_confirmation_installment, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindTo(list[position])
    }

    /**
     * Both labels are looked up once when a row is inflated, so bindTo only sets text when the row
     * is recycled.
     */
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        private val lblTitle = itemView.findViewById<TextView>(R.id.lblTitle)
        private val lblDate = itemView.findViewById<TextView>(R.id.lblDate)

        fun bindTo(installment: LoanInstallment) {
            // The title comes from the installment number; for example, number 2 shows "Cuota 2".
            lblTitle.text = "Cuota ${installment.number}"
            lblDate.text = installment.expirationDate.dateWithBar()
        }

    }

}
