/*
 * Wraps one history Product as a list row of the transaction view type.
 */
package co.com.nornevan.main.dashboard.ui.history.adapter

import co.com.nornevan.model.history.Product

class TransactionItem(var transaction: Product) : TransactionListItem() {
    override val type: Int
        get() = TransactionListItem.TYPE_TRANSACTION
}
