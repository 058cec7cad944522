/*
 * Drives the enter-email step of password recovery. sendPasswordRecoveryKey runs the repository
 * call in the ViewModel's coroutine scope and reports progress through state: first loading, then
 * success or error. A field error is also sent to emailError, so the view can mark the email
 * input, while any other repository failure clears it.
 */
package co.com.nornevan.login.recovery

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.com.nornevan.feature.model.DataState
import co.com.nornevan.repository.exception.FieldException
import co.com.nornevan.repository.exception.RepositoryException
import co.com.nornevan.repository.login.AuthDataProvider
import kotlinx.coroutines.launch

class PasswordRecoveryEnterEmailViewModel(private val loginRepo: AuthDataProvider) : ViewModel() {

    private val _state = MutableLiveData<DataState>()
    val state: LiveData<DataState> = _state

    private val _emailError = MutableLiveData<String>()
    val emailError: LiveData<String> = _emailError

    fun sendPasswordRecoveryKey(email: String) {
        viewModelScope.launch {
            _state.value = DataState(isLoading = true)
            try {
                loginRepo.sendPasswordRecoveryKey(email)
                _state.value = DataState(isSuccess = true)
            } catch (e: RepositoryException) {
                if (e is FieldException) {
                    _state.value = DataState(isError = true, message = e.errorMessage)
                    _emailError.value = e.errorMessage
                } else {
                    _state.value = DataState(isError = true)
                    // Null clears a field error left over from an earlier attempt, so the input is
                    // no longer marked once the failure is not about the email.
                    _emailError.value = null
                }
            }
        }
    }
}
