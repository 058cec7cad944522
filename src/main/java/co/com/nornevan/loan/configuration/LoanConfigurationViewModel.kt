/*
 * Loads loan options for a bank account and publishes them through two LiveData streams: state
 * reports loading, success or error, and loanOptions carries the result. Once a fetch has stored
 * options in memory, later calls reuse them whatever account is passed. Only a RepositoryException
 * is turned into an error state.
 */
package co.com.nornevan.loan.configuration

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import co.com.nornevan.feature.model.DataState
import co.com.nornevan.model.loan.LoanOptions
import co.com.nornevan.repository.exception.RepositoryException
import co.com.nornevan.repository.loan.LoanDataProvider

import kotlinx.coroutines.launch

class LoanConfigurationViewModel(private val repo: LoanDataProvider) : ViewModel() {

    private var cachedLoanOptions: LoanOptions? = null

    private val _state = MutableLiveData<DataState>()
    val state: LiveData<DataState> = _state
    private val _loanOptions = MutableLiveData<LoanOptions>()
    val loanOptions: LiveData<LoanOptions> = _loanOptions

    fun fetchLoanOptions(bankAccount: Int?) {

        // Set synchronously before the coroutine starts, so observers see loading before any
        // result or error.
        _state.value = DataState(isLoading = true)

        viewModelScope.launch {
            try {

                if (cachedLoanOptions == null)
                cachedLoanOptions = repo.fetchLoanOptions(bankAccount)

                _loanOptions.value = cachedLoanOptions
                _state.value = DataState(isSuccess = true)
            } catch (e: RepositoryException) {
                // The cache is still null after a failure, so the next call asks the repository
                // again.
                _state.value = DataState(isError = true)
            }
        }
    }
}
