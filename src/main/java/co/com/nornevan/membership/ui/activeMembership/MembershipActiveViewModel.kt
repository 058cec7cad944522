/*
 * Loads the active membership, checks for an active loan and cancels the membership, publishing
 * each result as LiveData. Loading and cancelling report through separate DataState streams, so a
 * screen can tell their progress and errors apart. cancelMembership reads the id of the last
 * loaded membership, so getActiveMembership must succeed first. All work runs in viewModelScope
 * and stops when the ViewModel is cleared.
 */
package co.com.nornevan.membership.ui.activeMembership

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.com.nornevan.feature.model.DataState
import co.com.nornevan.model.membership.ActiveMembership
import co.com.nornevan.repository.dashboard.DashboardDataProvider
import co.com.nornevan.repository.exception.FieldException
import co.com.nornevan.repository.exception.RepositoryException
import co.com.nornevan.repository.membership.MembershipDataProvider
import kotlinx.coroutines.launch

class MembershipActiveViewModel(
    private val repo: MembershipDataProvider,
    private val dashboardDataProvider: DashboardDataProvider
) : ViewModel() {

    private val _state: MutableLiveData<DataState> = MutableLiveData()
    val state: LiveData<DataState>
        get() = _state

    private val _stateGetMembership: MutableLiveData<DataState> = MutableLiveData()
    val stateGetMembership: LiveData<DataState>
        get() = _stateGetMembership

    private val _membership = MutableLiveData<ActiveMembership>()
    val membership: LiveData<ActiveMembership>
        get() = _membership

    private val _hasActiveLoan = MutableLiveData<Boolean>()
    val hasActiveLoan: LiveData<Boolean>
        get() = _hasActiveLoan

    fun getActiveMembership() {
        viewModelScope.launch {
            // The loading state is posted before the repository call, so observers can show
            // progress while it runs.
            _stateGetMembership.value = DataState(isLoading = true)
            try {
                _membership.value = repo.getActiveMembership()
                _stateGetMembership.value = DataState(isSuccess = true)
            } catch (e: RepositoryException) {
                // A FieldException carries an errorMessage to show; any other RepositoryException
                // gives an error state with no message.
                if (e is FieldException) {
                    _stateGetMembership.value = DataState(isError = true, message = e.errorMessage)
                } else {
                    _stateGetMembership.value = DataState(isError = true)
                }
            }
        }
    }

    fun getActiveLoan() {
        viewModelScope.launch {
            try {
                _hasActiveLoan.value = dashboardDataProvider.hasActiveLoan()
            } catch (e: RepositoryException) {
                // Errors are ignored; hasActiveLoan keeps its previous value
            }
        }
    }

    fun cancelMembership(){
        viewModelScope.launch {
            try {
                _state.value = DataState(isLoading = true)
                // With no loaded membership the coroutine returns here, so state stays at
                // isLoading and never reaches success or error.
                val id = membership.value?.id ?: return@launch
                repo.cancelMembership(id)
                _state.value = DataState(isSuccess = true)
            } catch (e: RepositoryException) {
                if (e is FieldException) {
                    _state.value = DataState(isError = true, message = e.errorMessage)
                } else {
                    _state.value = DataState(isError = true)
                }
            }
        }
    }

}
