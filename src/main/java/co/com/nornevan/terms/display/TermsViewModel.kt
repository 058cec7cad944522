/*
 * Loads one HTML document through the repository and exposes it as two LiveData streams: a load
 * state and the HTML text. Each fetch marks loading first. Then, in a coroutine tied to the view
 * model's lifetime, it stores the HTML and marks success, or marks error when the repository
 * throws RepositoryException. The html stream is never cleared, so after an error it keeps the
 * last loaded document.
 */
package co.com.nornevan.terms.display

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.com.nornevan.feature.model.DataState
import co.com.nornevan.repository.exception.RepositoryException
import co.com.nornevan.repository.terms.TermsDataProvider
import kotlinx.coroutines.launch

class TermsViewModel(private val repo: TermsDataProvider) : ViewModel() {

    private val _state = MutableLiveData<DataState>()
    val state: LiveData<DataState> = _state
    private val _html = MutableLiveData<String>()
    val html: LiveData<String> = _html

    fun fetchTerms() {
        _state.value = DataState(isLoading = true)
        viewModelScope.launch {
            try {
                // The HTML is stored before success is posted, so an observer that reacts to
                // success reads the new text.
                _html.value = repo.getTerms()
                _state.value = DataState(isSuccess = true)
            } catch (e: RepositoryException) {
                _state.value = DataState(isError = true)
            }
        }
    }
    fun fetchPolicy() {
        _state.value = DataState(isLoading = true)
        viewModelScope.launch {
            try {
                _html.value = repo.getPolicy()
                _state.value = DataState(isSuccess = true)
            } catch (e: RepositoryException) {
                _state.value = DataState(isError = true)
            }
        }
    }
    fun fetchDocument(
        docType: String,
        installments: String?,
        amount: String?,
        bankId: String?,
    ) {
        _state.value = DataState(isLoading = true)
        viewModelScope.launch {
            try {
                if (docType == "credit_conditions") {
                    _html.value = repo.getCreditTerms()
                } else {
                    // Null arguments get defaults, so fetchDocument("x", null, "500", null)
                    // requests ("x", "1", "500", "").
                    _html.value = repo.getDocumentHtml(docType, installments ?: "1", amount ?: "", bankId ?: "")
                }
                _state.value = DataState(isSuccess = true)
            } catch (e: RepositoryException) {
                _state.value = DataState(isError = true)
            }
        }
    }
}
