/*
 * Loads and deletes bank accounts through BankDataProvider and exposes the results as LiveData for
 * BanksActivity. Loading starts as soon as the view model is created. Each operation posts a
 * loading state first, then success or error, with the item list or deleted id set alongside.
 */
package co.com.nornevan.profile.bank

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import co.com.nornevan.feature.model.DataState
import co.com.nornevan.model.profile.BankAccount
import co.com.nornevan.repository.bank.BankDataProvider
import co.com.nornevan.repository.exception.RepositoryException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BanksViewModel(
    private val repo: BankDataProvider
) : ViewModel() {

    private val _state = MutableLiveData<DataState>()
    val state: LiveData<DataState> get() = _state

    private val _items = MutableLiveData<List<BankAccount>>()
    val items: LiveData<List<BankAccount>> get() = _items

    private val _deletedItem = MutableLiveData<Int>()
    val deletedItem: LiveData<Int> get() = _deletedItem

    /**
     * The activity never makes the first request itself, so this call is what fills the list.
     */
    init {
        getBanks()
    }

    fun getBanks() {
        _state.value = DataState(isLoading = true)
        viewModelScope.launch {
            try {
                val response = repo.getBankAccounts()
                // Items are published before the success state, so the list is in place when the
                // progress bar hides.
                _items.value = mapToItem(response)
                _state.value = DataState(isSuccess = true)

            } catch (e: RepositoryException) {
                _state.value = DataState(isError = true)
            }
        }
    }

    // Appends an empty account as a trailing placeholder item.
    private suspend fun mapToItem(response: List<BankAccount>) =
        withContext(Dispatchers.Default) {
            // For example, two accounts from the repository become three items, the last with id
            // 0; an empty response yields only the placeholder.
            response.toMutableList().apply {
                add(BankAccount(0))
            }
        }

    fun delete(id: Int) {
        _state.value = DataState(isLoading = true)
        viewModelScope.launch {
            try {
                repo.deleteAccount(id)
                _state.value = DataState(isSuccess = true)
                // The activity reacts to this id by calling getBanks, which sets the loading state
                // again.
                _deletedItem.value = id

            } catch (e: RepositoryException) {
                _state.value = DataState(isError = true)
            }
        }
    }
}
