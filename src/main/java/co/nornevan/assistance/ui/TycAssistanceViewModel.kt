package co.nornevan.assistance.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import co.com.nornevan.feature.model.DataState
import co.com.nornevan.repository.assistance.AssistanceDataProvider
import co.com.nornevan.repository.exception.RepositoryException

import kotlinx.coroutines.launch

class TycAssistanceViewModel(private val dataProvider: AssistanceDataProvider) : ViewModel() {

    private val _state = MutableLiveData<DataState>()
    val state: LiveData<DataState> = _state

    /**
     * A failed fetch leaves this holding its previous terms.
     */
    private val _terms = MutableLiveData<String>()
    val terms: LiveData<String> = _terms

    /**
     * The terms are published before success, so the text is in place when the progress bar hides.
     * Only RepositoryException is caught here.
     */
    fun fetchTerms() {
        _state.value = DataState(isLoading = true)
        viewModelScope.launch {
            try {
                // 1. We try to get the assistances tycs from the repository.
                _terms.value = dataProvider.getTerms()
                // 2. If everything goes well, then we inform the UI that the call was a success.
                _state.value = DataState(isSuccess = true)
            } catch (exception: RepositoryException) {
                // 1. If we got here, we were not able to get the assistance tycs.
                // 2. Tell the UI that we were unable to complete the call.
                _state.value = DataState(isError = true)
            }
        }
    }
}
