/*
 * Loads and deletes bank accounts through the repository inside viewModelScope. It exposes a
 * DataState for loading, success and error, plus the accounts mapped to RadioItems. Each call sets
 * loading before launching, so observers see the spinner at once. A RepositoryException becomes
 * the error state; other exceptions are not caught here.
 */
package co.com.nornevan.bank.select

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import co.com.nornevan.feature.model.DataState
import co.com.nornevan.feature.ui.radio.RadioItem
import co.com.nornevan.model.bank.AccountState
import co.com.nornevan.model.profile.BankAccount
import co.com.nornevan.repository.bank.BankDataProvider
import co.com.nornevan.repository.exception.RepositoryException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BankAccountSelectionViewModel(
    private val repo: BankDataProvider
) : ViewModel() {

    private val _state = MutableLiveData<DataState>()
    val state: LiveData<DataState> = _state

    private val _accounts = MutableLiveData<List<RadioItem>>()
    val accounts: LiveData<List<RadioItem>> = _accounts

    fun delete(id: Int, state: AccountState? = null) {
        _state.value = DataState(isLoading = true) // loading
        viewModelScope.launch {
            try {
                // If the delete throws, the reload is skipped and only the error state is posted.
                repo.deleteAccount(id)
                // The reload keeps the caller's filter.
                getAccounts(state)
            } catch (e: RepositoryException) {
                _state.value = DataState(isError = true) // error
            }
        }
    }

    fun getAccounts(state: AccountState? = null) {
        _state.value = DataState(isLoading = true) // loading
        viewModelScope.launch {
            try {
                val accounts = repo.getBankAccounts(state)
                // Accounts are posted before success, so the list is already filled when the
                // fragment shows the scroll view.
                _accounts.value = accounts.toRadioItem()
                _state.value = DataState(isSuccess = true) // success
            } catch (e: RepositoryException) {
                _state.value = DataState(isError = true) // error
            }
        }
    }

    /**
     * The mapping runs on the Default dispatcher, and the result comes back to the launching
     * coroutine's context, where the LiveData values are then set.
     */
    private suspend fun List<BankAccount>.toRadioItem() =
        withContext(Dispatchers.Default) {
            map { bankAccount ->
                val id = bankAccount.id.toString()
                // An account with no bank gets an empty label.
                val label = bankAccount.bank?.name.orEmpty()
                val subLabel = "N° de cuenta termina en ${bankAccount.last4}"
                val tag = bankAccount.state.toString()
                // The id string is what the fragment's delete callback converts back to an Int.
                RadioItem(id, label, subLabel, tag, bankAccount)
            }
        }
}
