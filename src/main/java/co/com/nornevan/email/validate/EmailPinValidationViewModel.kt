/*
 * Drives a PIN-based email confirmation screen. resend asks the repository to send the PIN again
 * for the id stored by setEmailId, and confirm submits an id and a PIN. Each operation first
 * publishes a loading DataState on its own LiveData, then a success or error state once the
 * coroutine finishes. setEmailId must run before resend, or resend does nothing.
 */
package co.com.nornevan.email.validate

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import co.com.nornevan.feature.model.DataState
import co.com.nornevan.repository.email.EmailDataProvider
import co.com.nornevan.repository.exception.FieldException
import co.com.nornevan.repository.exception.RepositoryException

import kotlinx.coroutines.launch

class EmailPinValidationViewModel(private val repo: EmailDataProvider) :
    ViewModel() {

    /**
     * Stays null until setEmailId runs; while it is null, resend publishes nothing and makes no
     * repository call.
     */
    private var id: Int? = null

    internal val _sendPinState = MutableLiveData<DataState>()
    val sendPinState: LiveData<DataState> = _sendPinState

    private val _confirmationState = MutableLiveData<DataState>()
    val confirmationState: LiveData<DataState> = _confirmationState

    fun resend() {
        id?.let {
            _sendPinState.value = DataState(isLoading = true)

            viewModelScope.launch {
                try {
                    repo.resend(it)
                    _sendPinState.value = DataState(isSuccess = true)
                } catch (e: Exception) {
                    // A FieldException puts its message and the offending field into the error
                    // state; any other exception yields a bare error.
                    if (e is FieldException) {
                        _sendPinState.value = DataState(
                            isError = true,
                            message = e.errorMessage,
                            field = e.field
                        )
                    } else {
                        _sendPinState.value = DataState(isError = true)
                    }
                }

            }
        }
    }

    fun setEmailId(emailId: Int) {
        id = emailId
    }

    fun confirm(emailId: Int, pin: String) {
        _confirmationState.value = DataState(isLoading = true)

        viewModelScope.launch {
            try {
                repo.confirm(emailId, pin)
                _confirmationState.value = DataState(isSuccess = true)
            } catch (e: RepositoryException) {
                if (e is FieldException) {
                    _confirmationState.value = DataState(
                        isError = true,
                        message = e.errorMessage
                    )
                } else {
                    _confirmationState.value = DataState(isError = true)
                }
            }
        }

    }

}
