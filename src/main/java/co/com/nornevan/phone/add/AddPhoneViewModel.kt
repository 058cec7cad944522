/*
 * Runs the add-phone request and reports it through two LiveData streams. addPhone sets a loading
 * state at once, then calls the repository inside viewModelScope. On success it publishes a
 * success state and then the returned phone. On a RepositoryException it publishes an error state,
 * adding the field message when the exception is a FieldException.
 */
package co.com.nornevan.phone.add

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import co.com.nornevan.feature.model.DataState
import co.com.nornevan.model.profile.PhoneNumber
import co.com.nornevan.repository.exception.FieldException
import co.com.nornevan.repository.exception.RepositoryException
import co.com.nornevan.repository.phone.PhoneDataProvider

import kotlinx.coroutines.launch

class AddPhoneViewModel(private val repo: PhoneDataProvider) : ViewModel() {

    private val _state = MutableLiveData<DataState>()
    val state: LiveData<DataState>
        get() = _state

    private val _addedPhone = MutableLiveData<PhoneNumber>()
    val addedPhone: LiveData<PhoneNumber>
        get() = _addedPhone

    fun addPhone(number: String) {
        _state.value = DataState(isLoading = true)

        // The coroutine is cancelled when the view model is cleared, so a late result never
        // reaches a dead screen.
        viewModelScope.launch {
            try {
                val phone = repo.addPhone(number)

                // State is set before the phone so the fragment hides its progress bar before the
                // phone observer navigates or finishes.
                _state.value = DataState(isSuccess = true)
                _addedPhone.value = phone
            } catch (t: RepositoryException) {
                if (t is FieldException) {
                    _state.value = DataState(isError = true, message = t.errorMessage)
                } else {
                    // Failures that are not FieldException carry no message, and the fragment
                    // turns that into the unexpected-error dialog.
                    _state.value = DataState(isError = true)
                }
            }
        }
    }
}
