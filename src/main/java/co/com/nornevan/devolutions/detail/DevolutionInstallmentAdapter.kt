/*
 * Lists the installments of a single bank, and each row shows a type label, a subtitle and an
 * amount. Loan and reload rows also show the installment number and a caret, and they pass taps to
 * the listener. Membership rows hide the number, keep the caret's space empty and ignore taps. The
 * label and subtitle come from the ProductType subtype.
 */
package co.com.nornevan.devolutions.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.com.nornevan.devolutions.R
import co.com.nornevan.feature.dateWithBar
import co.com.nornevan.feature.formatMoneyWithComma
import co.com.nornevan.feature.getMonthNameFromDate
import co.com.nornevan.feature.gone
import co.com.nornevan.feature.invisible
import co.com.nornevan.feature.visible
import co.com.nornevan.model.devolutions.DevolutionInstallment
import co.com.nornevan.model.history.ProductType

/**
 * Unlike the outer adapter, this list is non-null, and the item count is simply its size.
 */
internal class DevolutionInstallmentAdapter(
    private val installments: List<DevolutionInstallment>,
    private val listener: DevolutionInstallmentInterface
) : RecyclerView.Adapter<DevolutionInstallmentAdapter.ViewHolder>() {

    /**
     * Implemented by DevolutionAccountAdapter's holder, which forwards each call to the activity's
     * listener.
     */
    internal interface DevolutionInstallmentInterface {
        fun onClick(productId: Int, productType: ProductType)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_devolution_installment, parent, false)
        )
    }

    override fun getItemCount() = installments.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindTo(installments[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val lblProductType: TextView = itemView.findViewById(R.id.lblProductType)
        private val lblSubtitle: TextView = itemView.findViewById(R.id.lblSubtitle)
        private val lblAmount: TextView = itemView.findViewById(R.id.lblAmount)
        private val lblQuota: TextView = itemView.findViewById(R.id.lblQuota)
        private val caret: ImageView = itemView.findViewById(R.id.caret)

        /**
         * Holders are recycled, so each branch sets the visibility and click listener for its own
         * type and overwrites what an earlier bind left.
         */
        fun bindTo(devolutionInstallment: DevolutionInstallment) {
            lblProductType.text = getProductTypeText(devolutionInstallment.productType)
            lblSubtitle.text = getProductTypeSubtitleText(devolutionInstallment)
            lblAmount.text = formatMoneyWithComma(devolutionInstallment.amount)

            when {
                // This branch tests the isLoan and isReload flags instead of the subtypes, and it
                // makes the whole row clickable.
                devolutionInstallment.productType.isLoan || devolutionInstallment.productType.isReload -> {
                    lblQuota.text =
                        String.format(itemView.context.getString(R.string.installment_, devolutionInstallment.number))
                    lblQuota.visible()
                    caret.visible()
                    itemView.setOnClickListener {
                        listener.onClick(devolutionInstallment.productId, devolutionInstallment.productType)
                    }
                }
                // gone removes the number from the layout, while invisible keeps the caret's
                // space. The empty listener replaces any listener left by a previous bind.
                devolutionInstallment.productType is ProductType.Membership -> {
                    lblQuota.gone()
                    caret.invisible()
                    itemView.setOnClickListener {
                    }
                }
                else -> {
                }
            }
        }

        /**
         * Returns a fixed label for each handled subtype, and any other type gets an empty string.
         */
        private fun getProductTypeText(type: ProductType): String {
            return when (type) {
                is ProductType.Membership -> "Membresía Moni"
                is ProductType.Loan -> "Cuota del crédito"
                is ProductType.Reload -> "Recarga"
                else -> ""
            }
        }

        /**
         * For a loan, the accreditation date formatted by dateWithBar goes into solicited_on, and
         * for a membership that date's month name goes into period_on. A reload falls to the else
         * branch and gets an empty subtitle.
         */
        private fun getProductTypeSubtitleText(devolutionInstallment: DevolutionInstallment): String {
            return when (devolutionInstallment.productType) {
                is ProductType.Loan -> String.format(
                    itemView.context.getString(R.string.solicited_on),
                    dateWithBar(devolutionInstallment.accreditationDate)
                )
                is ProductType.Membership -> String.format(
                    itemView.context.getString(R.string.period_on),
                    getMonthNameFromDate(devolutionInstallment.accreditationDate)
                )
                else -> ""
            }
        }
    }
}
