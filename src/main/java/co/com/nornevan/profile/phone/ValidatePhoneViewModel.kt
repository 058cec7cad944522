/*
 * Holds a phone id and resends a PIN for it, reporting loading, error or success to observers
 * through a LiveData of DataState. setPhoneId must be called before resend, because resend does
 * nothing while the id is null.
 */
package co.com.nornevan.profile.phone

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import co.com.nornevan.feature.model.DataState
import co.com.nornevan.repository.phone.PhoneDataProvider

import kotlinx.coroutines.launch

class ValidatePhoneViewModel(private val repo: PhoneDataProvider) : ViewModel() {

    private var phoneId: Int? = null

    private val _state = MutableLiveData<DataState>()
    val state: LiveData<DataState>
        get() = _state


    fun resend() {
        // With no id set, no state is posted and no request is made.
        phoneId?.let { id ->

            // to show network activity
            _state.value = DataState(isLoading = true)

            viewModelScope.launch {

                try {
                    repo.resendPin(id)
                } catch (err: Exception) {
                    _state.value = DataState(isError = true)
                    // Returning here keeps the error state from being replaced by the success
                    // state below.
                    return@launch
                }

                try {
                    _state.value = DataState(isSuccess = true)
                } catch (err: Exception) {
                    _state.value = DataState(isError = true)
                }
            }
        }
    }

    fun setPhoneId(phoneId: Int) {
        this.phoneId = phoneId
    }

}
