/*
 * Drives a membership activation screen: it loads the active plan and loan options, records the
 * chosen bank account, and submits a subscription that includes a signature image. Each operation
 * runs in viewModelScope and publishes its outcome through its own LiveData. Plan loading and
 * subscribing report loading, success and error states, while pending validations update silently.
 * A FieldException puts its message into the error state, and any other RepositoryException yields
 * a bare error. Call updateBankId before subscribeMembership, because bankId is sent as it stands.
 */
package co.com.nornevan.membership.ui.activateMembership

import android.graphics.Bitmap
import android.util.Base64

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import co.com.nornevan.feature.EventTracker
import co.com.nornevan.feature.model.DataState
import co.com.nornevan.model.loan.LoanOptions
import co.com.nornevan.model.membership.MembershipPlan
import co.com.nornevan.model.membership.MembershipSubscriptionPlan
import co.com.nornevan.model.product.ProductCompliance
import co.com.nornevan.repository.dashboard.DashboardDataProvider
import co.com.nornevan.repository.exception.FieldException
import co.com.nornevan.repository.exception.RepositoryException
import co.com.nornevan.repository.loan.LoanDataProvider
import co.com.nornevan.repository.membership.MembershipDataProvider
import co.com.nornevan.repository.terms.TermsDataProvider

import java.io.ByteArrayOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MembershipActivateViewModel(
        private val repo: MembershipDataProvider,
        private val loanRepository: LoanDataProvider,
        private val termsRepository: TermsDataProvider,
        private val dashboardRepository: DashboardDataProvider,
        private val eventTracker: EventTracker
) : ViewModel() {

    /**
     * Plan loading and subscribing report through separate states, so one flow's result never
     * overwrites the other's.
     */
    private val _state = MutableLiveData<DataState>()
    val state: LiveData<DataState> get() = _state

    private val _plan = MutableLiveData<MembershipPlan>()
    val plan: LiveData<MembershipPlan> get() = _plan

    private val _loanOptions = MutableLiveData<LoanOptions>()
    val loanOptions: LiveData<LoanOptions> get() = _loanOptions

    private val _stateSubscribe = MutableLiveData<DataState>()
    val stateSubscribe: LiveData<DataState> get() = _stateSubscribe

    private val _validations = MutableLiveData<ProductCompliance>()
    val validations: LiveData<ProductCompliance> get() = _validations

    /**
     * Stays null until getMembershipDetail has loaded a plan, then holds that plan's finalPrice.
     */
    var membershipAmount: Int? = null
    var bankAccountText: String? = null
    var bankName: String? = null
    /**
     * Stays 0 until updateBankId is called. That value is what the subscription request carries.
     */
    var bankId: Int = 0

    fun getMembershipDetail() {
        viewModelScope.launch {
            _state.value = DataState(isLoading = true)
            try {
                val membershipDetail = repo.getActivePlan()
                _plan.value = membershipDetail
                membershipAmount = membershipDetail.finalPrice
                // Loan options are fetched only after the plan. If this call throws, _plan is
                // already set but the state still becomes an error.
                _loanOptions.value = loanRepository.fetchLoanOptions()
                _state.value = DataState(isSuccess = true)
            } catch (exception: RepositoryException) {
                if (exception is FieldException) {
                    _state.value = DataState(isError = true, message = exception.errorMessage)
                } else {
                    _state.value = DataState(isError = true)
                }
            }
        }
    }

    fun subscribeMembership(signature: Bitmap) {
        viewModelScope.launch {
            _stateSubscribe.value = DataState(isLoading = true)
            try {
                // Terms are accepted and the confirmation event is logged before the plan is
                // subscribed. If subscribePlan then fails, both of those steps have already
                // happened.
                termsRepository.acceptTerms()
                eventTracker.logMembershipConfirmation()
                repo.subscribePlan(MembershipSubscriptionPlan(bankId, toBase64(signature)))
                _stateSubscribe.value = DataState(isSuccess = true)
            } catch (exception: RepositoryException) {
                if (exception is FieldException) {
                    _stateSubscribe.value =
                            DataState(isError = true, message = exception.errorMessage)
                } else {
                    _stateSubscribe.value = DataState(isError = true)
                }
            }
        }
    }

    fun updateBankId(id: Int) {
        bankId = id
    }

    fun updateBankName(name: String) {
        bankName = name
    }

    fun updateBankAccountText(account: String) {
        bankAccountText = account
    }

    /**
     * Compression runs on the Default dispatcher to keep the main thread free. Quality 20 of 100
     * keeps the JPEG small. Base64.DEFAULT wraps the output into lines.
     */
    private suspend fun toBase64(bitmap: Bitmap, quality: Int = 20): String {
        return withContext(Dispatchers.Default) {
            val byteArrayOutputStream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream)
            Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT)
        }
    }

    fun getPendingValidations() {
        viewModelScope.launch {
            try {
                // forceRefresh makes the validations read from freshly fetched dashboard data. On
                // failure, _validations keeps its previous value.
                dashboardRepository.fetchDashboardInformation(forceRefresh = true)
                _validations.value = dashboardRepository.pendingValidations()
            } catch (e: RepositoryException) {
                // Errors are ignored here
            }
        }
    }
}
