/*
 * Runs the add-email form logic: it checks that both entries match, then calls the email
 * repository in a coroutine. It reports progress and errors through one LiveData and the saved
 * address through another.
 */
package co.com.nornevan.email.add

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import co.com.nornevan.feature.model.DataState
import co.com.nornevan.model.profile.EmailAddress
import co.com.nornevan.repository.email.EmailDataProvider
import co.com.nornevan.repository.exception.FieldException
import co.com.nornevan.repository.exception.RepositoryException

import kotlinx.coroutines.launch

class AddEmailViewModel(private val repo: EmailDataProvider) : ViewModel() {

    private val _state = MutableLiveData<DataState>()
    val state: LiveData<DataState> = _state

    private val _addedEmail = MutableLiveData<EmailAddress>()
    val addedEmail: LiveData<EmailAddress> = _addedEmail

    fun addEmail(email: String, confirmEmail: String) {
        // A mismatch stops before any repository call, and the error names the "email" field so
        // the screen can attach the message there.
        if (email != confirmEmail) {
            _state.value = DataState(false, true, false, "Los emails no coinciden", "email")
            return
        }
        _state.value = DataState(false, false, true)


        viewModelScope.launch {
            try {
                _state.value = DataState(true, false, false)
                _addedEmail.value = repo.addEmail(email)
            } catch (e: RepositoryException) {
                // Field errors carry the repository's own message with no field key, and any other
                // RepositoryException gives an error with no message. Exceptions that are not
                // RepositoryException are not caught here.
                if (e is FieldException) {
                    _state.value = DataState(false, true, false, e.errorMessage, null)
                } else {
                    _state.value = DataState(false, true, false, null, null)
                }

            }
        }


    }
}
