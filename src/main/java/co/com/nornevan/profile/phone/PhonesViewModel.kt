/*
 * Loads a user's phone numbers into display items and runs set-as-primary and delete requests
 * through the repository, each inside viewModelScope. Every operation sets state to loading on the
 * calling thread, then to success or error once the suspended repository call finishes. The list
 * is fetched when the view model is created and again on each getPhones call. After a successful
 * primary change or deletion, only the affected id is published on its own LiveData, and the list
 * itself is left untouched here.
 */
package co.com.nornevan.profile.phone

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.com.nornevan.feature.model.DataState
import co.com.nornevan.model.profile.PhoneNumber
import co.com.nornevan.profile.ProfileItem
import co.com.nornevan.repository.exception.FieldException
import co.com.nornevan.repository.exception.RepositoryException
import co.com.nornevan.repository.phone.PhoneDataProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PhonesViewModel(private val repo: PhoneDataProvider) : ViewModel() {
    private val _state = MutableLiveData<DataState>()
    val state: LiveData<DataState> = _state

    private val _phones = MutableLiveData<List<ProfileItem>>()
    val phones: LiveData<List<ProfileItem>> = _phones

    private val _deletedPhone = MutableLiveData<Int>()
    val deletedPhone: LiveData<Int> = _deletedPhone

    private val _primaryPhone = MutableLiveData<Int>()
    val primaryPhone: LiveData<Int> = _primaryPhone

    init {
        getPhones()
    }

    fun getPhones() {
        // Assigning value directly needs the main thread, so this must be called from there.
        _state.value = DataState(isLoading = true)
        viewModelScope.launch {
            try {
                val phones = repo.getPhones()
                // The list is published before the success state, so an observer reacting to
                // success already finds it set.
                _phones.value = mapToItem(phones)
                _state.value = DataState(isSuccess = true)
            } catch (ex: RepositoryException) {
                _state.value = DataState(isError = true)
            }
        }
    }

    // Primary phone first, followed by an empty item at the end of the list.
    private suspend fun mapToItem(list: List<PhoneNumber>) =
            withContext(Dispatchers.Default) {
                // sortedBy on the negated flag puts primary items first, since false sorts before
                // true, and keeps the rest in their original order: [B, A(primary), C] becomes [A,
                // B, C, then the id-0 item].
                var phones = list.map { phone ->
                    ProfileItem(
                            id = phone.id,
                            description = if (phone.primary) "Teléfono principal" else "Teléfono secundario",
                            value = phone.number,
                            primary = phone.primary,
                            confirmed = phone.confirmed
                    )
                }.sortedBy { !it.primary }.toMutableList()
                phones.add(ProfileItem(0))
                return@withContext phones
            }

    fun setAsPrimary(id: Int) {
        _state.value = DataState(isLoading = true)
        viewModelScope.launch {
            try {
                repo.setPhoneAsPrimary(id)
                _state.value = DataState(isSuccess = true)
                _primaryPhone.value = id
            } catch (ex: RepositoryException) {
                // FieldException is caught here as a RepositoryException, and its message and
                // field travel in the error state.
                if (ex is FieldException) {
                    _state.value = DataState(isError = true, message = ex.errorMessage, field = ex.field)
                } else {
                    _state.value = DataState(isError = true)
                }
            }
        }
    }

    fun delete(id: Int) {
        _state.value = DataState(isLoading = true)
        viewModelScope.launch {
            try {
                repo.deletePhone(id)
                _state.value = DataState(isSuccess = true)
                _deletedPhone.value = id
            } catch (ex: RepositoryException) {
                _state.value = DataState(isError = true)
            }
        }
    }
}
