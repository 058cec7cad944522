/*
 * Runs the final password-recovery step: changePassword publishes a loading DataState, calls the
 * repository in viewModelScope and then publishes success or a generic error. Field errors from
 * the repository go to separate LiveData streams, so the screen can flag the new password, its
 * confirmation or an invalid token. Observers see only the read-only LiveData views of the private
 * mutable fields.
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

class PasswordRecoveryChangeViewModel(
    private val authRepository: AuthDataProvider
) : ViewModel() {

    private val _state = MutableLiveData<DataState>()
    val state: LiveData<DataState>
        get() = _state

    private val _passwordError = MutableLiveData<String>()
    val passwordError: LiveData<String>
        get() = _passwordError

    private val _confirmPasswordError = MutableLiveData<String>()
    val confirmPasswordError: LiveData<String>
        get() = _confirmPasswordError

    private val _tokenError = MutableLiveData<Boolean>()
    val tokenError: LiveData<Boolean>
        get() = _tokenError

    fun changePassword(
        token: String,
        password: String,
        confirmPassword: String
    ) {
        // loading
        _state.value = DataState(
            false, false, true
        )
        // viewModelScope runs on the main thread, so setting .value directly is allowed, and the
        // call is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            try {
                authRepository.changePassword(token, password, confirmPassword)
                // success
                _state.value = DataState(
                    true
                )
            } catch (re: RepositoryException) {
                // Setting one password error clears the other so that only one message shows; a
                // RepositoryException that is not a FieldException switches state to the generic
                // error DataState instead.
                when (re) {
                    is FieldException -> when (re.field) {
                        "new_password1" -> {
                            _passwordError.value = re.errorMessage
                            _confirmPasswordError.value = null
                        }
                        "new_password2", "non_field_errors" -> {
                            _passwordError.value = null
                            _confirmPasswordError.value = re.errorMessage
                        }
                        "key" -> {
                            _tokenError.value = true
                        }
                    }
                    // error
                    else -> _state.value = DataState(
                        false, true
                    )
                }
            }
        }
    }
}
