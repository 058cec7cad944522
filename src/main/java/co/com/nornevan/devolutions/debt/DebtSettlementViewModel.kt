/*
 * Loads the data the settlement screens show: one coroutine reads the user profile, keeps its
 * national id, fetches the payment methods and reports progress through state.
 */
package co.com.nornevan.devolutions.debt

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.com.nornevan.feature.model.DataState
import co.com.nornevan.model.bank.PaymentMethods
import co.com.nornevan.repository.bank.BankDataProvider
import co.com.nornevan.repository.exception.RepositoryException
import co.com.nornevan.repository.profile.ProfileDataProvider
import kotlinx.coroutines.launch

class DebtSettlementViewModel(
    private val repo: BankDataProvider,
    private val profileRepository: ProfileDataProvider
) : ViewModel() {
    private val _state = MutableLiveData<DataState>()
    val state: LiveData<DataState> = _state
    private val _methods = MutableLiveData<PaymentMethods>()
    val methods: LiveData<PaymentMethods> = _methods
    private var userCCValue: String? = null

    fun getPaymentMethods() {
        viewModelScope.launch {
            _state.value = DataState(isLoading = true)
            try {
                val user = profileRepository.getUserData(forceRefresh = false)
                userCCValue = user?.nationalId
                // methods is written before the success state, so observers of state can read it
                // at once. If either repository call throws RepositoryException, methods keeps its
                // old value and state becomes an error.
                _methods.value = repo.getPaymentMethods()
                _state.value = DataState(isSuccess = true)
            } catch (e: RepositoryException) {
                _state.value = DataState(isError = true)
            }
        }
    }

    /**
     * Returns an empty string until the profile has been read, or when the profile or its id is
     * null.
     */
    val userCC: String get() {
        return userCCValue ?: ""
    }

}
