/*
 * Loads three validity flags once, when the view model is created, and publishes them with a
 * loading, success or error state. The loading state is set at once, then a coroutine calls the
 * email, phone and address repositories one after another. validationStatus is set before success,
 * so the screen already has its data when the progress bar hides.
 */
package co.com.nornevan.profile.personal

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.com.nornevan.feature.model.DataState
import co.com.nornevan.repository.address.AddressDataProvider
import co.com.nornevan.repository.email.EmailDataProvider
import co.com.nornevan.repository.exception.RepositoryException
import co.com.nornevan.repository.phone.PhoneDataProvider
import kotlinx.coroutines.launch

class YourDataViewModel(private val emailRepo: EmailDataProvider,
                        private val phoneRepo: PhoneDataProvider,
                        private val addressRepo: AddressDataProvider) : ViewModel() {
    private val _state = MutableLiveData<DataState>()
    val state: LiveData<DataState> = _state

    private val _validationStatus = MutableLiveData<Triple<Boolean, Boolean, Boolean>>()
    val validationStatus: LiveData<Triple<Boolean, Boolean, Boolean>> = _validationStatus

    init {
        // Set before the coroutine starts, so the first observer sees loading.
        _state.value = DataState(isLoading = true)
        viewModelScope.launch{
            try {
                // If any call throws a RepositoryException, the remaining calls are skipped and
                // validationStatus is never set. Only the error state is published.
                val emailValidation = emailRepo.getHasValidEmail()
                val phoneValidation = phoneRepo.getHasValidPhone()
                val addressValidation = addressRepo.getHasValidAddress()
                _validationStatus.value = Triple(emailValidation, phoneValidation,addressValidation)
                _state.value = DataState(isSuccess = true)
            } catch (e: RepositoryException) {
                _state.value = DataState(isError = true)
            }
        }
    }
}
