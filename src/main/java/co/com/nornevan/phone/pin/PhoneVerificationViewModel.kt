/*
 * Drives phone PIN verification. confirm posts a loading DataState to state and calls the
 * repository in viewModelScope. On success it logs a validation event and posts success; on a
 * FieldException it posts an error carrying that field's message. resend follows the same pattern
 * on the separate resendState stream, but only after setPhoneId has stored an id, and until then
 * it does nothing. Because the two LiveData streams are independent, a resend can run while a
 * confirm is in progress.
 */
package co.com.nornevan.phone.pin

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.com.nornevan.feature.EventTracker
import co.com.nornevan.feature.model.DataState
import co.com.nornevan.repository.exception.FieldException
import co.com.nornevan.repository.exception.RepositoryException
import co.com.nornevan.repository.phone.PhoneDataProvider
import kotlinx.coroutines.launch

class PhoneVerificationViewModel(
    private val repo: PhoneDataProvider,
    private val eventTracker: EventTracker
) : ViewModel() {
    private val _state: MutableLiveData<DataState> = MutableLiveData()
    val state: LiveData<DataState> get() = _state

    private var _resendState: MutableLiveData<DataState> = MutableLiveData()
    val resendState: LiveData<DataState> get() = _resendState

    /**
     * Only setPhoneId writes this; confirm receives its id as an argument and does not store it
     * here.
     */
    private var phoneId: Int? = null

    fun confirm(phoneId: Int, pin: String) {
        _state.value = DataState(isLoading = true)
        // Results are posted to _state from the coroutine, so observers see loading first and then
        // exactly one success or error value.
        viewModelScope.launch {
            try {
                repo.confirmPhone(phoneId, pin)
                eventTracker.logPhoneValidated()
                _state.value = DataState(isSuccess = true)
            } catch (e: RepositoryException) {
                // Only RepositoryException is caught here, so any other exception from
                // confirmPhone or the tracker is not turned into an error state.
                _state.value = when (e) {
                    is FieldException -> {
                        DataState(isError = true, message = e.errorMessage)
                    }
                    else -> DataState(isError = true)
                }
            }
        }
    }

    fun resend() {
        phoneId?.let {
            _resendState.value = DataState(isLoading = true)
            viewModelScope.launch {
                try {
                    repo.resendPin(it)
                    _resendState.value = DataState(isSuccess = true)
                } catch (e: Exception) {
                    _resendState.value = DataState(isError = true)
                }
            }
        }
    }

    fun setPhoneId(phoneId: Int) {
        this.phoneId = phoneId
    }
}
