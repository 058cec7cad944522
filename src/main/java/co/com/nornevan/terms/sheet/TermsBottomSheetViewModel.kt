/*
 * Drives the terms sheet's accept action. acceptTerms publishes a loading DataState, calls the
 * repository inside viewModelScope, then replaces the state with success or error, so observers of
 * state see one loading value followed by one outcome.
 */
package co.com.nornevan.terms.sheet

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.com.nornevan.feature.model.DataState
import co.com.nornevan.repository.exception.RepositoryException
import co.com.nornevan.repository.terms.TermsDataProvider
import kotlinx.coroutines.launch

internal class TermsBottomSheetViewModel(
    private val termsRepository: TermsDataProvider
) : ViewModel() {

    private val _state: MutableLiveData<DataState> = MutableLiveData()
    val state: LiveData<DataState> = _state

    fun acceptTerms() {
        // Loading is posted before the coroutine starts, so observers see it before success or
        // error.
        _state.value = DataState(isLoading = true)
        viewModelScope.launch {
            try {
                termsRepository.acceptTerms()
                _state.value = DataState(isSuccess = true)
            } catch (exception: RepositoryException) {
                // Only a RepositoryException is mapped to the error state.
                _state.value = DataState(isError = true)
            }
        }
    }
}
