/*
 * Loads one history entry from HistoryDataProvider and publishes it through LiveData. Loans go to
 * product, reloads go to reload, and state reports loading, success or error around the call.
 */
package co.com.nornevan.main.dashboard.ui.history.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.com.nornevan.feature.model.DataState
import co.com.nornevan.model.history.Product
import co.com.nornevan.model.history.ProductType
import co.com.nornevan.model.reload.Reload
import co.com.nornevan.repository.exception.RepositoryException
import co.com.nornevan.repository.history.HistoryDataProvider
import kotlinx.coroutines.launch

class HistoryDetailViewModel(
    private val repo: HistoryDataProvider
) : ViewModel() {

    private val _state = MutableLiveData<DataState>()
    val state: LiveData<DataState> get() = _state

    private val _product = MutableLiveData<Product>()
    val product: LiveData<Product> get() = _product

    private val _reload = MutableLiveData<Reload>()
    val reload: LiveData<Reload> get() = _reload

    fun fetchProductDetail(id: Int, type: String) {
        // Set synchronously, before the coroutine starts, so observers see loading at once.
        _state.value = DataState(isLoading = true)
        viewModelScope.launch {
            try {
                // If the type is neither a loan nor a reload, nothing is posted, but state still
                // ends as success.
                val productType = ProductType.getFromString(type)
                if (productType.isLoan) {
                    _product.value = repo.getProductDetail(id)
                } else if (productType.isReload) {
                    _reload.value = repo.getReloadDetail(id)
                }
                _state.value = DataState(isSuccess = true)
            } catch (ex: RepositoryException) {
                _state.value = DataState(isError = true)
            }
        }
    }
}
