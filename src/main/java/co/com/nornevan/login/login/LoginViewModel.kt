/*
 * Runs a login screen's flow and exposes two observable streams: a DataState for loading, success
 * or error, and a Boolean for whether the fetched profile is complete. login() sets loading, then
 * signs in, sends an instance id and fetches the profile in sequence inside viewModelScope, so a
 * thrown exception skips the remaining steps. getUserIsComplete() repeats only the profile fetch.
 */
package co.com.nornevan.login.login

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

class LoginViewModel(
    private val authRepository: AuthDataProvider,
    private val profileRepository: ProfileDataProvider
) : ViewModel() {

    private val loginState = MutableLiveData<DataState>()

    val state: LiveData<DataState> = loginState

    private val _userIsComplete: MutableLiveData<Boolean> = MutableLiveData()

    val userIsComplete: LiveData<Boolean> = _userIsComplete

    fun login(email: String, password: String) {
        // Set synchronously before launching, so observers see loading before any repository call
        // starts.
        loginState.value = DataState(isLoading = true)
        viewModelScope.launch {
            try {
                authRepository.login(email, password)
                authRepository.sendFirebaseInstanceId()
                val user = profileRepository.getUserData(true)
                // A null user or a null or false isComplete both yield false.
                _userIsComplete.value = user?.isComplete == true
                // Completion is published before success, so an observer reacting to success
                // already sees the updated userIsComplete.
                loginState.value = DataState(isSuccess = true)
            } catch (e: RepositoryException) {
                // FieldException carries a field and message so the screen can flag one input.
                loginState.value = when(e) {
                    is FieldException -> DataState(isError = true, message = e.errorMessage, field = e.field)
                    else -> DataState(isError = true)
                }
            } catch (e: Exception) {
                loginState.value = DataState(isError = true)
                e.printStackTrace()
            }
        }
    }

    fun getUserIsComplete() {
        viewModelScope.launch {
            try {
                val user = profileRepository.getUserData(true)
                _userIsComplete.value = user?.isComplete == true
            } catch (e: RepositoryException) {
                // Repository failures reuse the login state, and userIsComplete keeps its previous
                // value.
                loginState.value = DataState(isError = true)
            }
        }
    }
}
