/*
 * Loads devolutions from the repository on the view model's coroutine scope and publishes the list
 * and a loading, success or error DataState through read-only LiveData. Each fetch first sets the
 * loading state, then on success sets the list before the success state. A RepositoryException
 * sets only the error state and leaves the last published list in place.
 */
package co.com.nornevan.devolutions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import co.com.nornevan.feature.model.DataState
import co.com.nornevan.model.devolutions.Devolution
import co.com.nornevan.repository.devolutions.DevolutionsDataProvider
import co.com.nornevan.repository.exception.RepositoryException

import kotlinx.coroutines.launch

class DevolutionsViewModel constructor(
    private val repo: DevolutionsDataProvider
) : ViewModel() {

    private val _state = MutableLiveData<DataState>()
    val state: LiveData<DataState>
        get() = _state

    private val _devolutions = MutableLiveData<List<Devolution>>()
    val devolutions: LiveData<List<Devolution>>
        get() = _devolutions

    fun fetchDevolutions() {
        // Set before the coroutine starts, so observers see loading at once.
        _state.value = DataState(isLoading = true)
        viewModelScope.launch {
            try {
                // An empty result gets no closing item.
                val data = repo.getDevolutions().toMutableList()
                // The last entry is repeated so the list can show its closing item
                if (data.isNotEmpty()) data.add(data.last())
                // The list is published before the success state, so an observer reacting to
                // success already reads the new list.
                _devolutions.value = data
                _state.value = DataState(isSuccess = true)
            } catch (e: RepositoryException) {
                // Only RepositoryException is caught here.
                _state.value = DataState(isError = true)
            }
        }
    }

    fun fetchOverdueDevolutions() {
        _state.value = DataState(isLoading = true)
        viewModelScope.launch {
            try {
                // The last entry is not repeated here, unlike fetchDevolutions.
                val data = repo.getOverdueDevolutions()
                _devolutions.value = data
                _state.value = DataState(isSuccess = true)
            } catch (e: RepositoryException) {
                _state.value = DataState(isError = true)
            }
        }
    }
}
