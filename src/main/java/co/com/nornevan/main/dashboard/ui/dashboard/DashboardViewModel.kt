/*
 * Loads the dashboard from the dashboard, profile and assistance providers in one coroutine and
 * publishes each result through a private MutableLiveData that is read through a public LiveData.
 * Inside init(), every dashboard read comes after the initial fetch; the product state is
 * published first, then a single branch (overdue, CC validation, pending validations or offers) if
 * the score counts as approved. generalState starts as an error and turns to success only when the
 * whole sequence finishes. The UI must call init() itself; constructing the class only sets the
 * error state.
 */
package co.com.nornevan.main.dashboard.ui.dashboard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import co.com.nornevan.feature.model.DataState
import co.com.nornevan.main.dashboard.ProductState
import co.com.nornevan.model.product.ProductCompliance
import co.com.nornevan.model.profile.User
import co.com.nornevan.repository.assistance.AssistanceDataProvider
import co.com.nornevan.repository.dashboard.DashboardDataProvider
import co.com.nornevan.repository.exception.RepositoryException
import co.com.nornevan.repository.profile.ProfileDataProvider

import kotlinx.coroutines.launch

class DashboardViewModel(
        private val repo: DashboardDataProvider,
        private val profileRepository: ProfileDataProvider,
        private val assistanceRepository: AssistanceDataProvider

) : ViewModel() {

    /**
     * Holds the error state from construction until a run of init() reaches its final line.
     */
    private val _generalState = MutableLiveData<DataState>()
    val generalState: LiveData<DataState> = _generalState

    private val _overdueAmount = MutableLiveData<Float>()
    val overdueAmount: LiveData<Float> = _overdueAmount

    private val _validatingCC = MutableLiveData<Boolean>()
    val validatingCc: LiveData<Boolean> = _validatingCC

    private val _pendingValidations = MutableLiveData<ProductCompliance>()
    val pendingValidations: LiveData<ProductCompliance> = _pendingValidations

    private val _loanOfferAmount = MutableLiveData<Float>()
    val loanOfferAmount: LiveData<Float> = _loanOfferAmount

    private val _loanIsAvailable = MutableLiveData<Boolean>()
    val loanIsAvailable: LiveData<Boolean> = _loanIsAvailable

    private val _reloadIsAvailable = MutableLiveData<Boolean>()
    val reloadIsAvailable: LiveData<Boolean> = _reloadIsAvailable

    private val _productsState = MutableLiveData<ProductState>()
    val productsState: LiveData<ProductState> = _productsState

    private val _scoreIsApproved = MutableLiveData<Boolean>()
    val scoreIsApproved: LiveData<Boolean> = _scoreIsApproved

    private val _hasActiveLoan = MutableLiveData<Boolean>()
    val hasActiveLoan: LiveData<Boolean> = _hasActiveLoan

    private val _nextExpiryDate = MutableLiveData<String>()
    val nextExpiryDate: LiveData<String> = _nextExpiryDate

    private val _hasMembership = MutableLiveData<Boolean>()
    val hasMembership: LiveData<Boolean> = _hasMembership

    private val _shouldShowMembershipActivationDialog = MutableLiveData<Boolean>()
    val shouldShowMembershipActivationDialog: LiveData<Boolean> = _shouldShowMembershipActivationDialog

    private val _userData = MutableLiveData<User>()
    val userData = _userData

    /**
     * Observers see an error, not an empty state, before init() has completed.
     */
    init {
        _generalState.value = DataState(isError = true)
    }

    fun init() {

        viewModelScope.launch {
            try {
                // Awaited before any other provider call, so every later read in this block runs
                // after it.
                repo.fetchDashboardInformation(true)
                val assistances = assistanceRepository.getAssistance()
                val assistancesCount = assistances.size
                val hasProducts = repo.hasProducts()
                val overdueAmount = repo.checkOverdueAmount()
                // Strictly greater than zero, so 0.01f marks the products overdue and 0.0f does
                // not.
                val isOverdue = overdueAmount > 0.0f
                _productsState.value = ProductState(hasProducts = hasProducts , isOverdue = isOverdue, assistanceAmount = assistancesCount)
                val pendingValidations = repo.pendingValidations()
                val validatingCC = repo.isValidatingCC()
                // Any one of the three conditions is enough; for example, a score that is not
                // approved but has a pending national ID still enters the branch below.
                val scoreIsApproved = repo.scoreIsApproved() || validatingCC || repo.pendingValidations().nationalId

                if (scoreIsApproved) {
                    val overdueAmount = repo.checkOverdueAmount()
                    val hasMembership = repo.hasMembership()

                    // An overdue balance takes precedence: only the amount is published, and
                    // validations, user data and offers are left unchanged.
                    if (overdueAmount > 0.0f) {

                        _overdueAmount.value = overdueAmount

                    } else {
                        // CC validation outranks pending validations: an empty ProductCompliance
                        // is published in place of the fetched one.
                        if (validatingCC) {

                            _pendingValidations.value = ProductCompliance()
                            _validatingCC.value = validatingCC

                        } else if (pendingValidations.nationalId || pendingValidations.address) {

                            _pendingValidations.value = pendingValidations
                            _validatingCC.value = false

                        } else {

                        // The prompts above keep the header: what follows is published only with
                        // nothing pending.
                        _userData.value = profileRepository.getUserData(forceRefresh = false)
                        _loanOfferAmount.value = repo.loanOfferMaxAmount()
                        _loanIsAvailable.value = repo.loanIsAvailable()
                        _reloadIsAvailable.value = repo.reloadIsAvailable()
                        _hasMembership.value = hasMembership

                        }
                    }

                    // Set in every approved branch, the overdue one included, and never when the
                    // score is not approved.
                    _shouldShowMembershipActivationDialog.value = !hasMembership

                }

                // These three values are published whether or not the score is approved; for an
                // unapproved score they and productsState are the only updates.
                _scoreIsApproved.value = scoreIsApproved
                _hasActiveLoan.value = repo.hasActiveLoan()
                _nextExpiryDate.value = repo.nextExpiryDate()

                // Reached only if no RepositoryException was thrown; values published before a
                // failure stay as set.
                _generalState.value = DataState(isSuccess = true)
            } catch (e: RepositoryException) {
                // On a repository error the dashboard keeps its current state
            }
        }

    }
}
