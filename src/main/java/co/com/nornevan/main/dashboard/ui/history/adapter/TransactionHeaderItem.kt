package co.com.nornevan.main.dashboard.ui.history.adapter

/**
 * Month header row; the adapter shows its toString(), the title.
 */
class TransactionHeaderItem(val title: String) : TransactionListItem() {
    override val type: Int
        get() = TransactionListItem.TYPE_HEADER

    override fun toString(): String = title
}
