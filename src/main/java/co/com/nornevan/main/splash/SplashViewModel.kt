/*
 * Checks the session once, when the ViewModel is created, and reports the result through two
 * LiveData values for the splash screen. The init coroutine refreshes the token and sends the
 * Firebase instance id, then loads the profile only if both of those calls succeeded. A
 * RepositoryException never escapes: it becomes false in tokenIsValid or null in userData.
 */
package co.com.nornevan.main.splash

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.com.nornevan.model.profile.User
import co.com.nornevan.repository.exception.RepositoryException
import co.com.nornevan.repository.login.AuthDataProvider
import co.com.nornevan.repository.profile.ProfileDataProvider
import kotlinx.coroutines.launch

class SplashViewModel(private val authDataProvider: AuthDataProvider, private val profileDataProvider: ProfileDataProvider) : ViewModel() {

    private val _tokenIsValid = MutableLiveData<Boolean>()
    val tokenIsValid: LiveData<Boolean>
        get() = _tokenIsValid

    private val _userData = MutableLiveData<User>()
    val userData: LiveData<User>
        get() = _userData

    init {
        viewModelScope.launch {
            try {
                authDataProvider.refreshToken()
                authDataProvider.sendFirebaseInstanceId()
                // This is set only after both calls return, so a failure in sendFirebaseInstanceId
                // also yields false.
                _tokenIsValid.value = true
            } catch (repositoryException: RepositoryException) {
                _tokenIsValid.value = false
            }

            // The value was just set in one of the two branches above, so both guards only stop
            // the profile load after a failed token step.
            val isTokenValid = _tokenIsValid.value ?: return@launch
            if (!isTokenValid) return@launch

            try {
                _userData.value = profileDataProvider.getUserData(true)
            } catch (repositoryException: RepositoryException) {
                // A null is posted instead of leaving userData unset, so the observing activity's
                // null branch still runs and navigates.
                _userData.value = null
            }
        }
    }
}
