/*
 * Wraps each LoanApi call so that network failures reach callers as the app's own exception types.
 * Every method forwards its arguments to api and returns the result directly. An HttpException
 * becomes a NetworkException carrying the status code and error body. A socket timeout, a refused
 * connection or an unresolved host each become a NetworkSocketTimeoutException. Each caught
 * exception is first recorded to Crashlytics, and any other exception type propagates unchanged
 * and unrecorded.
 */
package co.com.nornevan.network.service.loan

import co.com.nornevan.network.service.exceptions.NetworkException
import co.com.nornevan.network.service.exceptions.NetworkSocketTimeoutException
import co.com.nornevan.network.service.loan.model.Loan
import co.com.nornevan.network.service.loan.model.LoanOffer
import co.com.nornevan.network.service.loan.model.ProductCompliance

import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import retrofit2.HttpException

/**
 * Holds no state besides api, so calls are independent and may run in any order.
 */
class LoanService(private val api: LoanApi) : LoanNetworkProvider {

    /**
     * Returns the API's list as received, with no filtering or copying.
     */
    override suspend fun getCompliances(): List<ProductCompliance> {
        return try {
            api.getCompliances()
        } catch (e: HttpException) {
            // Recording happens before the rethrow, so crash reports keep the original exception
            // and stack trace while callers only see the wrapped type.
            FirebaseCrashlytics.getInstance().recordException(e)
            // The message is null when the response or its error body is missing. Otherwise, for a
            // 422 reply, the result is NetworkException(422, body text). OkHttp's string() reads
            // the body fully and can do so only once.
            throw NetworkException(e.code(), e.response()?.errorBody()?.string())
        } catch (ste: SocketTimeoutException) {
            FirebaseCrashlytics.getInstance().recordException(ste)
            throw NetworkSocketTimeoutException(ste.message)
        } catch (ce: ConnectException) {
            FirebaseCrashlytics.getInstance().recordException(ce)
            throw NetworkSocketTimeoutException(ce.message)
        } catch (uhe: UnknownHostException) {
            FirebaseCrashlytics.getInstance().recordException(uhe)
            throw NetworkSocketTimeoutException(uhe.message)
        }
    }

    /**
     * Sends one Loan built from the four arguments and returns the Loan the API replies with. The
     * catch blocks match the ones in getCompliances.
     */
    override suspend fun finishLoan(
        amount: String,
        bankAccountId: Int,
        signature: String,
        installments: Int
    ): Loan {
        return try {
            // Amount and signature go to the API unchanged. The bank account id is sent as
            // bank_account.
            val loan = Loan(
                amount = amount,
                bankAccountId = bankAccountId,
                signature = signature,
                installments = installments
            )
            api.finishLoan(loan)
        } catch (e: HttpException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            throw NetworkException(e.code(), e.response()?.errorBody()?.string())
        } catch (ste: SocketTimeoutException) {
            FirebaseCrashlytics.getInstance().recordException(ste)
            throw NetworkSocketTimeoutException(ste.message)
        } catch (ce: ConnectException) {
            FirebaseCrashlytics.getInstance().recordException(ce)
            throw NetworkSocketTimeoutException(ce.message)
        } catch (uhe: UnknownHostException) {
            FirebaseCrashlytics.getInstance().recordException(uhe)
            throw NetworkSocketTimeoutException(uhe.message)
        }
    }

    /**
     * A null bankAccountId is passed to the API as is. No default is chosen here.
     */
    override suspend fun fetchOffers(bankAccountId: Int?): LoanOffer {
        return try {
            api.getOffers(bankAccountId)
        } catch (e: HttpException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            throw NetworkException(e.code(), e.response()?.errorBody()?.string())
        } catch (ste: SocketTimeoutException) {
            FirebaseCrashlytics.getInstance().recordException(ste)
            throw NetworkSocketTimeoutException(ste.message)
        } catch (ce: ConnectException) {
            FirebaseCrashlytics.getInstance().recordException(ce)
            throw NetworkSocketTimeoutException(ce.message)
        } catch (uhe: UnknownHostException) {
            FirebaseCrashlytics.getInstance().recordException(uhe)
            throw NetworkSocketTimeoutException(uhe.message)
        }
    }

    /**
     * Fetches one loan by id, with the same error mapping as the other calls.
     */
    override suspend fun getLoan(id: Int): Loan {
        return try {
            api.getLoan(id)
        } catch (e: HttpException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            throw NetworkException(e.code(), e.response()?.errorBody()?.string())
        } catch (ste: SocketTimeoutException) {
            FirebaseCrashlytics.getInstance().recordException(ste)
            throw NetworkSocketTimeoutException(ste.message)
        } catch (ce: ConnectException) {
            FirebaseCrashlytics.getInstance().recordException(ce)
            throw NetworkSocketTimeoutException(ce.message)
        } catch (uhe: UnknownHostException) {
            FirebaseCrashlytics.getInstance().recordException(uhe)
            throw NetworkSocketTimeoutException(uhe.message)
        }
    }

    override suspend fun downloadLoanConditions(loanId: Int): ByteArray? {
        return try {
            // Reads the whole response body into memory. A missing body yields null instead of an
            // exception, so callers must handle a null result.
            api.downloadLoanConditions(loanId).body()?.bytes()
        } catch (e: HttpException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            throw NetworkException(e.code(), e.response()?.errorBody()?.string())
        } catch (ste: SocketTimeoutException) {
            FirebaseCrashlytics.getInstance().recordException(ste)
            throw NetworkSocketTimeoutException(ste.message)
        } catch (ce: ConnectException) {
            FirebaseCrashlytics.getInstance().recordException(ce)
            throw NetworkSocketTimeoutException(ce.message)
        } catch (uhe: UnknownHostException) {
            FirebaseCrashlytics.getInstance().recordException(uhe)
            throw NetworkSocketTimeoutException(uhe.message)
        }
    }
}
