/*
 * Fetches email addresses from the repository and publishes them as LiveData, along with a
 * loading, success or error state and the id of the last address deleted or made primary. Each
 * operation sets loading synchronously, then runs the repository call in viewModelScope and sets
 * success or error. Only RepositoryException is caught. Delete and setAsPrimary do not reload the
 * list themselves; EmailsActivity calls loadEmails when their ids arrive. Construction starts the
 * first load.
 */
package co.com.nornevan.profile.email

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.com.nornevan.feature.model.DataState
import co.com.nornevan.model.profile.EmailAddress
import co.com.nornevan.profile.ProfileItem
import co.com.nornevan.repository.email.EmailDataProvider
import co.com.nornevan.repository.exception.RepositoryException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * View Model for [EmailsActivity], is the class that contains and encapsulates all the logic to
 * be used to return the necessary information to update the view.
 */
class EmailsViewModel(private val repo: EmailDataProvider) : ViewModel() {

    private val _state = MutableLiveData<DataState>()
    val state: LiveData<DataState> = _state

    private val _emails = MutableLiveData<List<ProfileItem>>()
    val emails: LiveData<List<ProfileItem>> = _emails

    private val _deletedEmail = MutableLiveData<Int>()
    val deletedEmail: LiveData<Int> = _deletedEmail

    private val _primaryEmail = MutableLiveData<Int>()
    val primaryEmail: LiveData<Int> = _primaryEmail

    init {
        loadEmails()
    }

    fun loadEmails() {
        // The value setter must run on the main thread, so callers must invoke this on the main
        // thread.
        _state.value = DataState(isLoading = true)

        // This uses the main dispatcher, so the LiveData value setters below are allowed. The job
        // is cancelled when the view model is cleared.
        viewModelScope.launch {
            try {
                val emailList = repo.getEmails()
                // The list is published before success, so observers hide the bar only once the
                // list exists.
                _emails.value = mapToItem(emailList)
                _state.value = DataState(isSuccess = true)
            } catch (re: RepositoryException) {
                _state.value = DataState(isError = true)
            }
        }
    }

    /**
     * The mapping runs on the Default dispatcher. One extra item with id 0 is appended: two
     * addresses give three items, and an empty list gives only that one item.
     */
    internal suspend fun mapToItem(emailList: List<EmailAddress>): List<ProfileItem> =
        withContext(Dispatchers.Default) {
            emailList.map {
                ProfileItem(
                    id = it.id,
                    description = if (it.primary) "E-mail principal" else "E-mail secundario",
                    value = it.email,
                    primary = it.primary,
                    confirmed = it.confirmed
                )
            }.toMutableList().apply { add(ProfileItem(id = 0)) }
        }


    fun setAsPrimary(id: Int, email: String) {
        _state.value = DataState(isLoading = true)

        viewModelScope.launch {
            try {
                repo.setAsPrimary(id, email)
                _state.value = DataState(isSuccess = true)
                // Success comes before the id. The activity hides the bar, then its reload shows
                // the bar again.
                _primaryEmail.value = id
            } catch (re: RepositoryException) {
                _state.value = DataState(isError = true)
            }
        }
    }

    fun delete(id: Int) {
        _state.value = DataState(isLoading = true)

        viewModelScope.launch {
            try {
                repo.deleteEmail(id)
                _state.value = DataState(isSuccess = true)
                // The id is published only after deleteEmail returns without throwing.
                _deletedEmail.value = id
            } catch (re: RepositoryException) {
                _state.value = DataState(isError = true)
            }
        }
    }
}
