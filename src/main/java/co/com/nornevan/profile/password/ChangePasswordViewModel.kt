/*
 * Runs the password change and reports it as LiveData: one DataState stream for loading, success
 * or generic failure, and two string streams for per-field errors. changePassword sets loading
 * synchronously, then calls the auth and profile repositories in sequence inside viewModelScope.
 */
package co.com.nornevan.profile.password

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.com.nornevan.feature.model.DataState
import co.com.nornevan.repository.exception.FieldException
import co.com.nornevan.repository.exception.RepositoryException
import co.com.nornevan.repository.login.AuthDataProvider
import co.com.nornevan.repository.profile.ProfileDataProvider
import kotlinx.coroutines.launch

class ChangePasswordViewModel(
    private val authRepository: AuthDataProvider,
    private val profileRepository: ProfileDataProvider
) : ViewModel() {

    private val _state = MutableLiveData<DataState>()
    val state: LiveData<DataState> = _state

    private val _passwordError = MutableLiveData<String>()
    val passwordError: LiveData<String> = _passwordError

    private val _confirmPasswordError = MutableLiveData<String>()
    val confirmPasswordError: LiveData<String> = _confirmPasswordError

    fun changePassword(password: String, confirmPassword: String) {
        _state.value = DataState(isLoading = true)
        viewModelScope.launch {
            try {
                // The steps run in order, and any RepositoryException stops the rest, so logout
                // and cache invalidation happen only after the change succeeds.
                authRepository.changePassword(password, confirmPassword)

                authRepository.logoutFromAllDevices()

                profileRepository.invalidateCache()
                _state.value = DataState(isSuccess = true)
            } catch (e: RepositoryException) {
                if (e is FieldException) {
                    // Each branch sets one field's message and nulls the other. For example, field
                    // "new_password2" shows the message under the confirmation and clears the
                    // password error. "non_field_errors" messages go under the password.
                    when (e.field) {
                        "new_password1", "non_field_errors" -> {
                            _passwordError.value = e.errorMessage
                            _confirmPasswordError.value = null
                        }
                        "new_password2" -> {
                            _passwordError.value = null
                            _confirmPasswordError.value = e.errorMessage
                        }
                    }
                } else {
                    _state.value = DataState(isError = true)
                }
            }
        }
    }
}
