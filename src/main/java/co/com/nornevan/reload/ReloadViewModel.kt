/*
 * Collects a reload request step by step and submits it, while publishing the data each screen
 * step needs. Each fetch method sets a loading state, calls the repository in viewModelScope and
 * then posts the result to its own LiveData and success or error to the shared state. The update
 * and setSelectedOffer methods build up the private newReload through immutable copies.
 * finishReload sends that request with a signature and reports on its own finishState.
 * updateOperator must run before the operator-based fetches, and an offer must be selected before
 * the amount and quota getters are called.
 */
package co.com.nornevan.reload

import android.graphics.Bitmap
import android.util.Base64
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.com.nornevan.feature.dateWithBar
import co.com.nornevan.feature.formatMoneyWithComma
import co.com.nornevan.feature.model.DataState
import co.com.nornevan.model.reload.NewReload
import co.com.nornevan.model.reload.OptionOffer
import co.com.nornevan.model.reload.RechargeType
import co.com.nornevan.model.reload.ReloadOffer
import co.com.nornevan.model.reload.ReloadPackageType
import co.com.nornevan.model.reload.ReloadProductCompliance
import co.com.nornevan.model.reload.ReloadProvider
import co.com.nornevan.repository.exception.FieldException
import co.com.nornevan.repository.exception.RepositoryException
import co.com.nornevan.repository.profile.ProfileDataProvider
import co.com.nornevan.repository.reload.ReloadDataProvider
import co.com.nornevan.repository.terms.TermsDataProvider
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ReloadViewModel(
    private val repo: ReloadDataProvider,
    private val termsRepository: TermsDataProvider,
    private val profileDataProvider: ProfileDataProvider,
) : ViewModel() {

    /**
     * Each pair keeps the mutable LiveData private and exposes a read-only view, so only this
     * ViewModel posts values.
     */
    private val _providers = MutableLiveData<List<ReloadProvider>>()
    val providers: LiveData<List<ReloadProvider>> = _providers
    private val _packageType = MutableLiveData<List<ReloadPackageType>>()
    val packageType: LiveData<List<ReloadPackageType>> = _packageType
    private val _packages = MutableLiveData<ReloadOffer>()
    val packages: LiveData<ReloadOffer> = _packages
    private val _amounts = MutableLiveData<ReloadOffer>()
    val amounts: LiveData<ReloadOffer> = _amounts
    /**
     * state is shared by every fetch method, so it shows whichever request updated it last.
     * finishState carries only the submission result.
     */
    private val _state = MutableLiveData<DataState>()
    val state: LiveData<DataState> = _state
    private val _finishState = MutableLiveData<DataState>()
    val finishState: LiveData<DataState> = _finishState

    private val _compliances = MutableLiveData<ReloadProductCompliance>()
    val compliances: LiveData<ReloadProductCompliance> = _compliances

    fun fetchCompliances() {
        _state.value = DataState(isLoading = true)
        viewModelScope.launch {
            try {
                // Success is posted before getCompliance runs. If that call throws
                // RepositoryException, observers see success and then error.
                _state.value = DataState(isSuccess = true)
                _compliances.value = repo.getCompliance()
            } catch (re: RepositoryException) {
                _state.value = DataState(isError = true)
            }
        }
    }


    fun getProviders() {
        _state.value = DataState(isLoading = true)
        viewModelScope.launch {
            try {
                _providers.value = repo.getProviders()
                _state.value = DataState(isSuccess = true)
            } catch (re: RepositoryException) {
                _state.value = DataState(isError = true)
            }
        }
    }

    /**
     * Only updateOperator can set this value, and it keeps newReload.provider in step with it.
     */
    var operator: ReloadProvider? = null
        private set

    fun getPackagesByProvider() {
        _state.value = DataState(isLoading = true)
        viewModelScope.launch {
            try {
                // operator must already be set. Otherwise the !! throws a NullPointerException,
                // which the RepositoryException catch does not handle.
                _packageType.value = repo.getPackagesByProvider(operator?.id!!)
                _state.value = DataState(isSuccess = true)
            } catch (re: RepositoryException) {
                _state.value = DataState(isError = true)
            }
        }
    }

    fun getPackages(codigo: String) {
        // The category code is recorded before the request, so it stays in newReload even if the
        // fetch fails.
        newReload = newReload.copy(category_code = codigo)
        _state.value = DataState(isLoading = true)
        viewModelScope.launch {
            try {
                val resp = repo.getOffersPackage(codigo)
                // reloadOffer holds the last offer fetched by either path.
                // setSelectedOffer(index), getTna and getTea read from it.
                reloadOffer = resp
                _packages.value = resp
                _state.value = DataState(isSuccess = true)
            } catch (re: RepositoryException) {
                _state.value = DataState(isError = true)
            }
        }
    }

    fun getAmountsOffers() {
        // The amount path clears the category and leaves packet_code empty until an offer is
        // selected.
        newReload = newReload.copy(category_code = null).copy(packet_code = "")

        _state.value = DataState(isLoading = true)
        viewModelScope.launch {
            try {
                val resp = repo.getOffersAmount(operator?.reloadCode!!)
                reloadOffer = resp
                _amounts.value = resp
                _state.value = DataState(isSuccess = true)
            } catch (re: RepositoryException) {
                _state.value = DataState(isError = true)
            }
        }
    }

    fun finishReload(signature: Bitmap) {
        _finishState.value = DataState(isLoading = true)
        viewModelScope.launch {
            try {
                // Both terms acceptances must complete before the reload is sent. A
                // RepositoryException from either one skips doReload.
                termsRepository.acceptTerms()
                termsRepository.acceptTermsCredit()

                // This local copy shadows the field, so the signature is never stored in the
                // ViewModel's newReload.
                val newReload = newReload.copy(
                    signature = signature.toBase64(20))
                // If getUserData returns null, the safe call gives null and toString turns it into
                // the text "null".
                val id = profileDataProvider.getUserData()?.id.toString()
                val result = repo.doReload(newReload, id)
                // The result's own isSuccess flag decides which state is posted, and its message
                // is passed along either way.
                if (result.isSuccess) {
                    _finishState.value = DataState(
                        isSuccess = true,
                        message = result.message
                    )
                } else {
                    _finishState.value = DataState(
                        isError = true,
                        message = result.message
                    )
                }

            } catch (fe: FieldException) {
                // Field errors pass the exception's errorMessage on to the UI. Other repository
                // errors post an error with no message.
                _finishState.value = DataState(isError = true, message = fe.errorMessage)
            } catch (re: RepositoryException) {
                _finishState.value = DataState(isError = true)
            }
        }
    }

    fun updateNumber(number: String) {
        newReload = newReload.copy(number = number)
    }

    /**
     * Keeps operator and newReload.provider in step.
     */
    fun updateOperator(operator: ReloadProvider) {
        this.operator = operator
        newReload = newReload.copy(provider = operator.id)
    }

    /**
     * These plain fields are never copied into newReload. updateBankId stores only the numeric id.
     */
    var bankName: String = ""
    var bankAccount: String = ""

    fun updateReloadType(reloadType: RechargeType) {
        newReload = newReload.copy(recharge_type = reloadType)
    }

    fun updateBankId(id: Int) {
        newReload = newReload.copy(bank_account = id)
    }

    /**
     * The getters that use !! throw if no offer has been selected. The nullable getters return
     * null instead.
     */
    fun getAmount(): Float {
        return selectedOptionOffer?.amount!!.toFloat()
    }

    fun getDate(): String {
        // The date is the expiration of the first quota only, formatted by dateWithBar.
        return selectedOptionOffer?.quotas!!.first().expiration!!.dateWithBar()
    }

    fun getQuota(): Int {
        // The quota count is the size of the quotas list. For example, 3 quotas give 3.
        return selectedOptionOffer?.quotas!!.size
    }

    fun getQuotaAmount(): Float {
        return selectedOptionOffer?.quotas?.first()?.totalQuota!!.toFloat()
    }

    fun getTna(): Float {
        // The rates tna and tea come from the offer as a whole, not from the selected option.
        return reloadOffer?.tna!!
    }

    fun getTea(): Float {
        return reloadOffer?.tea!!
    }

    fun getCftna(): Float {
        return selectedOptionOffer?.cftna!!
    }

    fun getTotalToPay(): String {
        return selectedOptionOffer?.total!!.formatMoneyWithComma()
    }

    fun getSelectedOfferDescription(): String {
        return selectedOptionOffer?.descripcion ?: ""
    }

    fun getInterest(): Float? {
        return selectedOptionOffer?.interest
    }

    fun getCapital(): Float? {
        return selectedOptionOffer?.capital
    }

    fun getTotal(): Float? {
        return selectedOptionOffer?.total
    }

    fun getTnm(): Float? {
        return reloadOffer?.tnm
    }

    fun getTnaUsury(): Float? {
        return reloadOffer?.tnaUsury
    }

    /**
     * Every update replaces newReload with a new copy rather than mutating it.
     */
    private var newReload: NewReload = NewReload()
    private var reloadOffer: ReloadOffer? = null
    private var selectedOptionOffer: OptionOffer? = null

    /**
     * -1 means no index has been chosen. Only the index overload of setSelectedOffer changes this
     * value.
     */
    var selectedStep = -1
        private set


    /**
     * This overload takes the option directly and leaves selectedStep unchanged.
     */
    fun setSelectedOffer(offer: OptionOffer) {
        selectedOptionOffer = offer

        newReload = newReload.copy(packet_code = offer.codigoPaquete)
        newReload = newReload.copy(value = offer.amount!!)
        // sku is only overwritten when the option has one. Otherwise any earlier sku stays in
        // newReload.
        if (selectedOptionOffer?.sku != null) {
            newReload = newReload.copy(
                sku = selectedOptionOffer?.sku!!
            )
        }
    }

    fun setSelectedOffer(index: Int) {
        // runCatching swallows every failure here. For example, index 5 with 3 options sets
        // selectedStep to 5, then get throws, and the offer and newReload stay unchanged. A null
        // amount has the same effect after packet_code has been updated.
        runCatching {
            selectedStep = index
            selectedOptionOffer = reloadOffer?.options?.get(index)

            newReload = newReload.copy(packet_code = selectedOptionOffer?.codigoPaquete)
            newReload = newReload.copy(value = selectedOptionOffer?.amount!!)
        }

    }

    /**
     * Returns the current snapshot. Later updates replace the field, so a snapshot taken earlier
     * does not change.
     */
    val reload get() = newReload

    // JPEG-compresses the bitmap off the main thread and returns it Base64-encoded
    private suspend fun Bitmap.toBase64(quality: Int): String =
        withContext(Dispatchers.Default) {
            // The quality value runs from 0 to 100, so 20 gives small, lossy images.
            val os = ByteArrayOutputStream()
            this@toBase64.compress(Bitmap.CompressFormat.JPEG, quality, os)
            // Base64.DEFAULT inserts line breaks into the encoded text.
            return@withContext Base64.encodeToString(os.toByteArray(), Base64.DEFAULT)
        }

}
