/*
 * Checks after a social login whether the user's profile is complete. getUserIsComplete fetches
 * the profile in the ViewModel's scope and publishes true only when a profile comes back and its
 * isComplete is true. A null profile gives false, and a RepositoryException sets an error state
 * instead.
 */
package co.com.nornevan.login.signup

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.com.nornevan.feature.model.DataState
import co.com.nornevan.repository.exception.RepositoryException
import co.com.nornevan.repository.profile.ProfileDataProvider
import kotlinx.coroutines.launch

class AccountCreationViewModel(private val profileRepository: ProfileDataProvider) : ViewModel() {

    private val loginState = MutableLiveData<DataState>()
    fun getState(): LiveData<DataState> = loginState

    private val _userIsComplete = MutableLiveData<Boolean>()
    val userIsComplete: LiveData<Boolean> = _userIsComplete

    fun getUserIsComplete() {
        viewModelScope.launch {
            try {
                _userIsComplete.value = profileRepository.getUserData(true)?.isComplete == true
            } catch (e: RepositoryException) {
                loginState.value = DataState(isError = true)
            }
        }
    }

}
