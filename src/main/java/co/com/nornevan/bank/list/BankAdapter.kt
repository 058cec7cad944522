/*
 * Renders a RecyclerView of bank accounts in which the final position is drawn as an "add" row
 * instead of an account. getItemViewType picks the row kind by position, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder hands each holder the list element at its
 * position through the shared BaseViewHolder.bindTo. Taps on an account's delete button report its
 * id through BankAccountInterface, and taps on the add row go to ItemAdditionInterface.
 */
package co.com.nornevan.bank.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.com.nornevan.bank.R
import co.com.nornevan.model.profile.BankAccount

class BankAdapter(private val list: List<BankAccount>, private val itemInterface: BankAccountInterface, private val itemAdditionInterface: ItemAdditionInterface, private val additionText: String): RecyclerView.Adapter<BankAdapter.BaseViewHolder>(){

    // The last row is the "add account" item (type 1); all others are bank accounts (type 0)
    override fun getItemViewType(position: Int): Int {
        // Because the choice rests only on position, the caller's list needs one extra trailing
        // element: with three items, positions 0 and 1 show accounts and position 2 shows the add
        // row, whose element is never displayed; an empty list shows neither.
        if(position != list.count() - 1) {
            return 0
        } else {
            return 1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {

        // Any viewType other than 0 falls through to the add-row layout.
        when(viewType){
            0 -> {
                val inflater = LayoutInflater.from(parent.context)
                val view = inflater.inflate(R.layout.item_bank_layout, parent, false)
                return ViewHolder(view, itemInterface)
            }
            else -> {
                val inflater = LayoutInflater.from(parent.context)
                val view = inflater.inflate(R.layout.item_profile_add, parent, false)
                return ViewHolderAddItem(view, itemAdditionInterface, additionText)
            }
        }
    }

    override fun getItemCount(): Int {
        // The count already includes the trailing element that backs the add row, so no extra
        // position is added here.
        return list.count()
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.bindTo(list[position])
    }

    class ViewHolder(itemView: View, private val itemInterface: BankAccountInterface): BaseViewHolder(itemView){
        private val lblTitle: TextView = itemView.findViewById(R.id.lblTitle)
        private val lblSubtitle: TextView = itemView.findViewById(R.id.lblSubtitle)
        private val imgViewLogo: ImageView = itemView.findViewById(R.id.imgViewLogo)
        private val btnDelete: ImageView = itemView.findViewById(R.id.btnDelete)

        override fun bindTo(bankAccount: BankAccount) {
            lblTitle.text = bankAccount.bank?.name
            lblSubtitle.text = "${itemView.context.getString(R.string.account_number_finished_in)} ${bankAccount.last4}"
            // The listener is replaced on every bind, so a recycled holder reports the id of the
            // account it currently shows.
            btnDelete.setOnClickListener {
                itemInterface.delete(bankAccount.id)
            }
        }
    }

    class ViewHolderAddItem(itemView: View, private val itemAdditionInterface: ItemAdditionInterface, private val additionText: String): BaseViewHolder(itemView){


        /**
         * bankAccount is ignored here; the row only shows additionText and forwards clicks.
         */
        override fun bindTo(bankAccount: BankAccount) {
            val view = itemView.findViewById<TextView>(R.id.textView)
            view.text = additionText
            view.setOnClickListener {
                itemAdditionInterface.onClick()
            }
        }
    }

    abstract class BaseViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        abstract fun bindTo(bankAccount: BankAccount)
    }

    interface BankAccountInterface{
        fun delete(id: Int)
    }

    interface ItemAdditionInterface{
        fun onClick()
    }
}
