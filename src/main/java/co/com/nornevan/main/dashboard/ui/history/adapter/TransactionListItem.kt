package co.com.nornevan.main.dashboard.ui.history.adapter

/**
 * Row base whose type value selects the header or the transaction layout.
 */
abstract class TransactionListItem {
    abstract val type: Int

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_TRANSACTION = 1
    }
}
