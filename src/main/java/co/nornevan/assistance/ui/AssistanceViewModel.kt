package co.nornevan.assistance.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import co.com.nornevan.feature.model.DataState
import co.com.nornevan.model.assistance.Assistance
import co.com.nornevan.repository.assistance.AssistanceDataProvider
import co.com.nornevan.repository.exception.RepositoryException

import kotlinx.coroutines.launch

/**
 * Holds the fetch state and the assistance list, exposing both to the UI as read-only LiveData.
 */
class AssistanceViewModel(private val dataProvider: AssistanceDataProvider) : ViewModel() {

    private val _state = MutableLiveData<DataState>()
    val state: LiveData<DataState> = _state

    /**
     * A failed fetch leaves this untouched, so observers keep the last list they received.
     */
    private val _assistanceList = MutableLiveData<List<Assistance>>()
    val assistanceList: LiveData<List<Assistance>> = _assistanceList

    /**
     * The loading state is set right away, before the coroutine starts. Only RepositoryException
     * is caught; any other exception escapes the coroutine.
     */
    fun fetchAssistanceList() {
        _state.value = DataState(isLoading = true)
        viewModelScope.launch {
            try {
                // 1. We try to request the assistance list from the repository.
                val assistanceList = dataProvider.getAssistance()
                // 2. If everything goes well, then we display the data on the UI.
                _assistanceList.value = assistanceList
                // 3. We inform the UI that the call was a success.
                _state.value = DataState(isSuccess = true)
            } catch (exception: RepositoryException) {
                // 1. If we got here, we were not able to get the assistance list.
                // 2. Tell the UI that we were unable to complete the call.
                _state.value = DataState(isError = true)
            }
        }
    }
}
