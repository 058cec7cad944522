/*
 * Runs social sign-in for Facebook and Google, and each provider has its own DataState stream for
 * observers. A login call posts a loading state at once. It then exchanges the token through the
 * auth provider, sends the Firebase instance id and posts success, all in a coroutine bound to the
 * ViewModel's lifetime. A RepositoryException from either step posts an error instead.
 */
package co.com.nornevan.login.social

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.com.nornevan.feature.model.DataState
import co.com.nornevan.repository.exception.RepositoryException
import co.com.nornevan.repository.login.AuthDataProvider
import kotlinx.coroutines.launch

class SocialLoginViewModel(private val authDataProvider: AuthDataProvider) : ViewModel() {


    private val _facebookLoginState = MutableLiveData<DataState>()
    val facebookLoginState: LiveData<DataState> = _facebookLoginState
    
    private val _googleLoginState = MutableLiveData<DataState>()
    val googleLoginState: LiveData<DataState> = _googleLoginState

    
    fun loginFacebook(token: String) {
        // Writing value directly needs the main thread, and viewModelScope resumes on Main, so the
        // later writes inside the coroutine are valid too.
        _facebookLoginState.value = DataState(isLoading = true)
        viewModelScope.launch {
            try {
                authDataProvider.facebookLogin(token)
                with(authDataProvider) {
                    // This runs only after the token exchange returns, so a failed login never
                    // sends the instance id.
                    sendFirebaseInstanceId()
                }
                _facebookLoginState.value = DataState(isSuccess = true)
            } catch (ex: RepositoryException) {
                _facebookLoginState.value = DataState(isError = true)
            }
        }
    }

    fun googleLogin(idToken: String) {
        _googleLoginState.value = DataState(isLoading = true)
        viewModelScope.launch {
            try {
                authDataProvider.googleLogin(idToken)
                with(authDataProvider) {
                    sendFirebaseInstanceId()
                }
                _googleLoginState.value = DataState(isSuccess = true)
            } catch (ex: RepositoryException) {
                _googleLoginState.value = DataState(isError = true)
            }
        }
    }
}
