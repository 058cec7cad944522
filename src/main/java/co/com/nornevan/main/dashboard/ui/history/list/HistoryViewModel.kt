/*
 * Loads history products from the repository, groups them by year and month, and flattens the
 * groups into month header items, each followed by its product items, with the newest month first.
 * loadProducts publishes a loading state, then sets the product list before publishing success. If
 * the repository throws RepositoryException, it publishes an error instead; other exceptions are
 * not caught there. Grouping runs on the Default dispatcher, and list building runs back on the
 * launching coroutine.
 */
package co.com.nornevan.main.dashboard.ui.history.list

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.com.nornevan.feature.getMonthName
import co.com.nornevan.feature.model.DataState
import co.com.nornevan.main.dashboard.ui.history.adapter.TransactionHeaderItem
import co.com.nornevan.main.dashboard.ui.history.adapter.TransactionItem
import co.com.nornevan.main.dashboard.ui.history.adapter.TransactionListItem
import co.com.nornevan.model.history.Product
import co.com.nornevan.repository.exception.RepositoryException
import co.com.nornevan.repository.history.HistoryDataProvider
import java.util.Collections
import java.util.Locale
import java.util.TreeMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HistoryViewModel(
    private val historyRepository: HistoryDataProvider
) : ViewModel() {

    private val _state = MutableLiveData<DataState>()
    val state: LiveData<DataState> = _state

    private val _products = MutableLiveData<List<TransactionListItem>>()
    val products: LiveData<List<TransactionListItem>> = _products

    /**
     * Month part of the previous group's key; buildTransactionList resets it at the start of each
     * call.
     */
    private var lastMonth = ""

    fun loadProducts() {
        _state.value = DataState(isLoading = true)
        viewModelScope.launch {
            try {
                // The list is published before success, so observers see the items before the
                // progress bar hides.
                _products.value = buildTransactionList(groupByMonth(historyRepository.getProducts()))
                _state.value = DataState(isSuccess = true)
            } catch (error: RepositoryException) {
                _state.value = DataState(isError = true)
            }
        }
    }

    // Groups products by a key made of the year and month of their date
    private suspend fun groupByMonth(list: List<Product>): Map<String, MutableList<Product>> =
        withContext(Dispatchers.Default) {
            // Reverse key order sorts groups descending, so with zero-padded fields a later
            // year-month string comes first.
            val groupedTreeMap: MutableMap<String, MutableList<Product>> =
                TreeMap<String, MutableList<Product>>(Collections.reverseOrder())

            // A date of the form YYYY-MM-DD yields the key YYYYMM; a date with no "-" has no
            // second part and throws IndexOutOfBoundsException.
            list.forEach { product: Product ->
                product.date
                    .split("-")
                    .let { "${it[0]}${it[1]}" }
                    .also { key ->
                        if (groupedTreeMap.containsKey(key)) {
                            groupedTreeMap[key]?.add(product)
                        } else {
                            groupedTreeMap[key] = mutableListOf(product)
                        }
                    }
            }

            return@withContext groupedTreeMap
        }

    private fun buildTransactionList(treeMap: Map<String, List<Product>>): List<TransactionListItem> {
        lastMonth = ""
        val list: MutableList<TransactionListItem> = mutableListOf()
        for (entry in treeMap.entries) {
            // substring(4) assumes a four-character year, so "YYYYMM" gives "MM"; only this month
            // part is compared with the previous group's.
            val currentMonth = entry.key.substring(4)
            if (lastMonth != currentMonth) {
                lastMonth = currentMonth
                list.add(
                    TransactionHeaderItem(getMonthName(currentMonth).capitalize())
                )
            }
            for (product in entry.value) {
                list.add(TransactionItem(product))
            }
        }
        return list
    }

    /**
     * Changes only a lowercase first character, using its titlecase form where that differs from
     * uppercase and otherwise uppercasing it in the default locale; "march" becomes "March", and
     * empty input is returned as is.
     */
    private fun String.capitalize(): String = if (isNotEmpty()) {
        val firstChar = this[0]
        if (firstChar.isLowerCase()) buildString {
            val titleChar = firstChar.titlecaseChar()
            if (titleChar != firstChar.uppercaseChar()) append(titleChar) else append(
                this@capitalize.substring(
                    0,
                    1
                ).uppercase(Locale.getDefault())
            )
            append(this@capitalize.substring(1))
        } else {
            this
        }
    } else {
        this
    }
}
