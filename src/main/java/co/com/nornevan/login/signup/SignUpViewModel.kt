/*
 * Runs the sign-up request and publishes its progress as a single LiveData of DataState for the
 * activity. Loading is posted at once, then a coroutine registers the account, sends the Firebase
 * instance ID and logs the first-sign-up event, in that order. Only when all three finish is
 * success posted. Any exception stops the sequence and becomes an error state.
 */
package co.com.nornevan.login.signup

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.com.nornevan.feature.EventTracker
import co.com.nornevan.feature.model.DataState
import co.com.nornevan.repository.exception.FieldException
import co.com.nornevan.repository.exception.RepositoryException
import co.com.nornevan.repository.login.AuthDataProvider
import kotlinx.coroutines.launch

class SignUpViewModel(
    private val authRepository: AuthDataProvider,
    private val eventTracker: EventTracker
) : ViewModel() {

    private val signUpRequestState = MutableLiveData<DataState>()
    val state: LiveData<DataState> = signUpRequestState

    fun signUp(email: String, password: String, password2: String) {
        // Set on the calling thread before the coroutine starts, so observers see loading first.
        signUpRequestState.value = DataState(isLoading = true)
        // Tied to the view model's lifetime, so the work is cancelled when the view model is
        // cleared.
        viewModelScope.launch {
            try {
                authRepository.signUp(email, password, password2)
                authRepository.sendFirebaseInstanceId()
                eventTracker.logFirstSignUp()
                signUpRequestState.value = DataState(isSuccess = true)
            } catch (e: RepositoryException) {
                // Only a FieldException carries a field name and message for an inline error.
                // Other repository failures produce a bare error, which the activity shows as a
                // dialog.
                signUpRequestState.value = if (e is FieldException)
                    DataState(isError = true, message = e.errorMessage, field = e.field)
                else
                    DataState(isError = true)
            } catch (e: Exception) {
                // Any other failure also becomes a bare error state.
                signUpRequestState.value = DataState(isError = true)
                e.printStackTrace()
            }
        }
    }

}
