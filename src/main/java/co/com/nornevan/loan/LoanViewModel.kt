/*
 * Runs the loan request flow: amount, installments, bank account and signature are gathered into a
 * NewLoan to submit, plus display-only loan and membership detail records, while compliances and
 * membership status are loaded separately. On submission it accepts pending terms, subscribes to a
 * membership plan when one was fetched, opens a Pusher channel and sends the loan. The final loan
 * state comes from the submission result, from a Pusher event, or from polling once a 10 s timer
 * expires. Progress and results are published through pairs of a private MutableLiveData and a
 * read-only LiveData property delegated to it. initPusher must run before finishLoan, onStop or
 * getPollingLoan, because pusher is lateinit.
 */
package co.com.nornevan.loan

import android.graphics.Bitmap
import android.os.CountDownTimer
import android.util.Base64
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.com.nornevan.feature.EventTracker
import co.com.nornevan.feature.model.DataState
import co.com.nornevan.loan.model.PusherLoanState
import co.com.nornevan.model.history.Product
import co.com.nornevan.model.history.ProductState
import co.com.nornevan.model.loan.LoanInstallment
import co.com.nornevan.model.loan.LoanProductCompliance
import co.com.nornevan.model.loan.NewLoan
import co.com.nornevan.model.membership.ActiveMembership
import co.com.nornevan.model.membership.MembershipPlan
import co.com.nornevan.model.membership.MembershipSubscriptionPlan
import co.com.nornevan.model.membership.MembershipSubscriptionResult
import co.com.nornevan.network.BuildConfig
import co.com.nornevan.repository.exception.RepositoryException
import co.com.nornevan.repository.loan.LoanDataProvider
import co.com.nornevan.repository.membership.MembershipDataProvider
import co.com.nornevan.repository.persistence.PersistenceDataProvider
import co.com.nornevan.repository.profile.ProfileDataProvider
import co.com.nornevan.repository.terms.TermsDataProvider
import com.google.gson.Gson
import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import com.pusher.client.channel.SubscriptionEventListener
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Each updater replaces loan, detailInformation or membershipDetailInformation as a whole through
 * copy instead of setting fields one by one.
 */
class LoanViewModel(
    private val repo: LoanDataProvider,
    private val membershipDataProvider: MembershipDataProvider,
    private val storage: PersistenceDataProvider,
    private val termsRepository: TermsDataProvider,
    private val profileDataProvider: ProfileDataProvider,
    private val eventTracker: EventTracker
) : ViewModel() {

    /**
     * Holds the loan returned by finishLoan and stays null until then; the countdown and polling
     * read it to tell whether there is a loan id to fetch.
     */
    private var product: Product? = null
    private lateinit var pusher: Pusher
    private var countDown: CountDownTimer? = null

    private val _state: MutableLiveData<DataState> = MutableLiveData()
    /**
     * The property delegates to the mutable field, so observers read the same value but cannot set
     * it.
     */
    val state: LiveData<DataState> by this::_state

    private val _compliances: MutableLiveData<LoanProductCompliance> = MutableLiveData()
    val compliances: LiveData<LoanProductCompliance> by this::_compliances

    /**
     * Nullable because the Pusher path posts a copy of product, which is null if an event arrives
     * before the submission returns.
     */
    private val _finishedLoan: MutableLiveData<Product?> = MutableLiveData()
    val finishedLoan: LiveData<Product?> by this::_finishedLoan

    private val _showOnBoard: MutableLiveData<Boolean> = MutableLiveData()
    val showOnBoard: LiveData<Boolean> by this::_showOnBoard

    private val _hasMembership: MutableLiveData<ActiveMembership?> = MutableLiveData()
    val hasMembership: LiveData<ActiveMembership?> by this::_hasMembership

    private var plan: MembershipPlan? = null
    private val _activePlan: MutableLiveData<MembershipPlan> = MutableLiveData()
    val activePlan: LiveData<MembershipPlan> by this::_activePlan

    private val _subscribeMembership: MutableLiveData<MembershipSubscriptionResult> =
        MutableLiveData()
    val subscribeMembership: LiveData<MembershipSubscriptionResult> by this::_subscribeMembership

    private val _pdf: MutableLiveData<File> = MutableLiveData()
    val pdf: LiveData<File> by this::_pdf

    private val _statePdf: MutableLiveData<DataState> = MutableLiveData()
    val statePdf: LiveData<DataState> by this::_statePdf

    /**
     * Set by loadCompliances and read by finishLoan; while they stay false, for example if
     * compliances failed to load, finishLoan accepts no terms.
     */
    private var shouldAcceptTermsCredit = false
    private var shouldAcceptTermsGeneral = false
    private var expiredMembership = false

    private var loan: NewLoan = NewLoan()

    private var detailInformation: LoanDetailInformation = LoanDetailInformation()
        private set

    private var membershipDetailInformation: MembershipDetail = MembershipDetail()

    private var signatureBitmap: Bitmap? = null

    /**
     * Only ever incremented, so the limit of three polls covers the whole life of this ViewModel,
     * not a single submission.
     */
    private var pollingAttempts: Int = 0

    fun loadCompliances() {
        // Set synchronously before launching, so observers see loading before any network result.
        _state.value = DataState(isLoading = true)

        viewModelScope.launch {
            try {
                val newCompliances = repo.getCompliances().also {
                    shouldAcceptTermsCredit = it.productCompliance.terms
                    shouldAcceptTermsGeneral = it.productCompliance.termsGeneral
                    expiredMembership = it.productCompliance.expiredMembership
                }
                _compliances.value = newCompliances
                // The onboarding flag is only published once no base validations are pending;
                // otherwise showOnBoard keeps its previous value.
                if (!newCompliances.productCompliance.hasPendingBaseValidations()) {
                    _showOnBoard.value = !storage.hasShownLoanOnBoard
                }
                _state.value = DataState(isSuccess = true)
            } catch (e: RepositoryException) {
                _state.value = DataState(isError = true)
            }
        }
    }

    fun getMembershipStatus() {
        viewModelScope.launch {
            try {
                _hasMembership.value = membershipDataProvider.getActiveMembership()
                // True both when no active membership is returned and when it has no id; in either
                // case the active plan is fetched and kept for finishLoan.
                if (_hasMembership.value?.id == null) {
                    _activePlan.value = membershipDataProvider.getActivePlan()
                    plan = _activePlan.value
                }
            } catch (e: RepositoryException) {
                // ignored
            }
        }
    }

    fun setHasShownOnBoard() {
        storage.hasShownLoanOnBoard = true
    }

    fun updateBankId(id: Int?) {
        loan = loan.copy(bankAccountId = id)
    }

    fun updateBankName(name: String) {
        detailInformation = detailInformation.copy(bankName = name)
    }

    fun updateBankAccountText(accountText: String) {
        detailInformation = detailInformation.copy(bankAccountText = accountText)
    }

    fun updateInstallmentAmount(amount: Float) {
        detailInformation = detailInformation.copy(installmentAmount = amount)
    }

    fun updateInstallmentList(list: List<LoanInstallment>) {
        detailInformation = detailInformation.copy(installments = list)
    }

    fun updateCftna(cftna: String) {
        detailInformation = detailInformation.copy(cftna = cftna)
    }

    fun updateTna(tna: String) {
        detailInformation = detailInformation.copy(tna = tna)
    }

    fun updateTea(tea: String) {
        detailInformation = detailInformation.copy(tea = tea)
    }

    fun updateTnm(tnm: String) {
        detailInformation = detailInformation.copy(tnm = tnm)
    }

    fun updateTnaUsury(tnaUsury: String) {
        detailInformation = detailInformation.copy(tnaUsury = tnaUsury)
    }

    fun updateRemainingDetail(
        capital: String,
        interest: String,
        total: String,
        cftna: String
    ) {
        detailInformation = detailInformation.copy(
            capital = capital,
            interest = interest,
            total = total,
            cftna = cftna
        )
    }

    fun updateAmount(amount: Int) {
        loan = loan.copy(amount = amount)
        detailInformation = detailInformation.copy(amount = amount)
    }

    fun getDetailInformation(): LoanDetailInformation = detailInformation

    fun updateInstallments(installments: Int) {
        loan = loan.copy(installments = installments)
        detailInformation = detailInformation.copy(installmentsQuantity = installments)
    }

    fun updateSignature(signature: Bitmap) {
        signatureBitmap = signature
    }

    val amount: Int? get() = loan.amount

    val installments: Int? get() = loan.installments

    val bankAccount: Int? get() = loan.bankAccountId

    val membershipInformation: MembershipDetail get() = membershipDetailInformation

    fun getPlan(): MembershipPlan? = plan

    /**
     * True whenever no plan is stored, which also covers the time before getMembershipStatus
     * finishes and the case where it failed.
     */
    fun hasMembershipActive() = plan == null

    fun finishLoan() {
        _state.value = DataState(isLoading = true)

        viewModelScope.launch {
            try {
                // Credit terms are accepted before general terms, and both before any subscription
                // or submission; a failure in either one jumps to the error state and nothing
                // later is sent.
                if (shouldAcceptTermsCredit) {
                    termsRepository.acceptTermsCredit()
                }

                if (shouldAcceptTermsGeneral) {
                    termsRepository.acceptTerms()
                }

                // A stored plan means the user has no active membership, so one is subscribed with
                // the same bank account and signature before the loan is sent; if this call
                // throws, the loan is not submitted.
                if (plan != null) {
                    eventTracker.logMembershipConfirmation()
                    _subscribeMembership.value = membershipDataProvider.subscribePlan(
                        MembershipSubscriptionPlan(loan.bankAccountId,
                            signatureBitmap?.let {
                                toBase64(it, 20)
                            }
                        )
                    )
                }

                // The channel is bound before the loan is sent, so an event published while the
                // submission request is still in flight is not missed.
                bindLoanPusher()
                product = repo.finishLoan(loan.copy(signature = signatureBitmap?.let {
                    toBase64(it, 20)
                })).also {
                    // Any state other than Initial or Waiting is final, so the result is shown at
                    // once and the listener and timer are stopped; otherwise the flow waits for
                    // Pusher or the countdown.
                    if (it.state !is ProductState.Initial && it.state !is ProductState.Waiting) {
                        _finishedLoan.value = it
                        eventTracker.logLoanConfirmation()
                        _state.value = DataState(isSuccess = true)
                        onStop()
                    }
                }

            } catch (e: Exception) {
                // Catching Exception also covers an uninitialised pusher, which surfaces as an
                // error state instead of a crash.
                _state.value = DataState(isError = true)
            }
        }
    }

    /**
     * JPEG compression and encoding run on the Default dispatcher to keep bitmap work off the main
     * thread; quality 20 trades image detail for a smaller payload.
     */
    private suspend fun toBase64(bitmap: Bitmap, quality: Int) =
        withContext(Dispatchers.Default) {
            val byteArrayOutputStream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream)
            // Base64.DEFAULT inserts line breaks into long output, which the receiving side must
            // accept.
            Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT)
        }

    fun updateMembershipDetail(
        maxAmount: Float,
        expirationDate: String,
        tna: Float,
        maxInstallments: Int
    ) {
        membershipDetailInformation = membershipDetailInformation.copy(
            maxAmount = maxAmount,
            tna = tna,
            maxInstallments = maxInstallments,
            expirationDate = expirationDate
        )
    }

    fun updateMembershipDetailPrice(price: Float) {
        membershipDetailInformation = membershipDetailInformation.copy(price = price)
    }

    fun downloadLoanConditions(id: Int) {
        _statePdf.value = DataState(isLoading = true)
        // Runs in GlobalScope on the IO dispatcher, so it is not cancelled with viewModelScope;
        // results are posted with postValue because they are set off the main thread.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                _pdf.postValue(repo.downloadLoanConditions(id))
                _statePdf.postValue(DataState(isSuccess = true))
            } catch (e: Exception) {
                _statePdf.postValue(DataState(isError = true))
            }
        }
    }


    fun onStop() {
        countDown?.cancel()
        // Throws if initPusher has not run, since pusher is lateinit.
        pusher.disconnect()
    }

    fun initPusher() {
        val options = PusherOptions()
        options.setCluster("mt1")
        options.setHost(BuildConfig.PUSHER_HOST)
        options.setWsPort(BuildConfig.PUSHER_PORT)
        options.setEncrypted(false)

        pusher = Pusher("PUSHER_APP_KEY", options)

        // Fallback for a missed event: if nothing arrives within 10 s of start() in
        // bindLoanPusher, the loan is polled. While the submission has not yet returned the loan,
        // there is nothing to poll and the wait starts again. onTick is unused.
        countDown = object : CountDownTimer(
            TimeUnit.SECONDS.toMillis(10L),
            TimeUnit.SECONDS.toMillis(1)
        ) {
            override fun onFinish() {
                if (product == null) start() else getPollingLoan()
            }

            override fun onTick(millisUntilFinished: Long) {}
        }
    }

    private fun bindLoanPusher() {
        // Disconnecting first makes each submission start from a fresh connection.
        pusher.disconnect()
        pusher.connect()

        // The channel is specific to the cached user; with no cached user, string concatenation
        // appends the text null.
        val channelName = "loan__completed__" + profileDataProvider.getCachedUser()?.id
        pusher.apply {
            // Dropping any earlier subscription to the same channel keeps repeated submissions
            // from subscribing twice.
            unsubscribe(channelName)
            subscribe(channelName)
                .bind(
                    channelName,
                    object : SubscriptionEventListener {
                        override fun onEvent(
                            channelName: String?,
                            eventName: String?,
                            data: String?
                        ) {
                            // Any event stops the fallback timer, including an empty one that is
                            // then ignored.
                            countDown?.cancel()
                            try {
                                if ("{}" != data) {
                                    val pusherLoanState: PusherLoanState =
                                        Gson().fromJson(data, PusherLoanState::class.java)

                                    // Only the state is taken from the event; the rest of the
                                    // product comes from the submission result.
                                    val updatedProduct = product?.copy(
                                        state = ProductState.getFromCode(pusherLoanState.state)
                                    )

                                    // postValue is used because the listener may be called off the
                                    // main thread.
                                    _finishedLoan.postValue(updatedProduct)
                                    pusher.disconnect()
                                    eventTracker.logLoanConfirmation()
                                    _state.postValue(DataState(isSuccess = true))
                                }
                            } catch (exception: Exception) {
                                // A payload that fails to parse falls back to polling the loan.
                                getPollingLoan()
                            }
                        }
                    }
                )
        }

        // The 10 s fallback starts only after the channel is bound; its onFinish restarts the wait
        // while product is still null.
        countDown?.start()
    }

    fun getPollingLoan() {
        // Stopping first cancels the timer and disconnects Pusher, so a late event cannot race the
        // poll.
        onStop()
        // A null product passes the id check, because null is not equal to 0, and is then dropped
        // inside the coroutine without using up the launch.
        if (product?.id != 0 && pollingAttempts < 3) {
            pollingAttempts++
            viewModelScope.launch {
                // With no product or no id the coroutine ends silently, leaving the state as it
                // was.
                val polling = product ?: return@launch
                val pollingId = polling.id ?: return@launch
                val pollingLoan = try {
                    repo.getLoan(pollingId)
                } catch (e: Exception) {
                    // A failed fetch ends the wait with an error state, as a failed submission does.
                    _state.value = DataState(isError = true)
                    return@launch
                }

                if (pollingLoan.state !is ProductState.Initial && pollingLoan.state !is ProductState.Waiting) {
                    _finishedLoan.value = pollingLoan
                    eventTracker.logLoanConfirmation()
                    _state.value = DataState(isSuccess = true)
                } else {
                    // A loan still Initial or Waiting is fetched again after 3 s; with attempts 1,
                    // 2 and 3 all still waiting, the fourth call finds pollingAttempts equal to 3
                    // and reports an error, after about 9 s of delays.
                    delay(3000L)
                    getPollingLoan()
                }
            }
        } else {
            // Reached when the loan id is 0 or three polls have already run.
            _state.value = DataState(isError = true)
        }
    }
}
