/*
 * Wraps each call on a LegalApi so that callers see the app's own network exceptions instead of
 * Retrofit and socket errors. Each of the eight methods forwards to the api method of the same
 * name. On an HTTP error, a socket timeout, a refused connection or an unresolved host, it first
 * records the original exception with Crashlytics and then throws a replacement. HTTP errors
 * become NetworkException carrying the status code and error body text, and the three connection
 * failures all become NetworkSocketTimeoutException with only the original message. The api is the
 * only state, so the methods need no call order.
 */
package co.com.nornevan.network.service.legal

import co.com.nornevan.network.service.exceptions.NetworkException
import co.com.nornevan.network.service.exceptions.NetworkSocketTimeoutException
import co.com.nornevan.network.service.legal.model.Terms
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException

/**
 * The injected api is the only field and is never reassigned; this class adds no caching or retry,
 * so every failure ends in a throw to the caller.
 */
class LegalService(private val api: LegalApi) : LegalNetworkProvider {
    override suspend fun acceptPolicy() {
        try {
            this.api.acceptPolicy()
        } catch (e: HttpException) {
            // Recording comes before the throw so Crashlytics receives the original exception with
            // its stack trace, since the replacement keeps only the code and body text.
            FirebaseCrashlytics.getInstance().recordException(e)
            // The body text is null when there is no response or no error body; for example, a 401
            // whose error body is a JSON message becomes NetworkException(401, that JSON text).
            throw NetworkException(e.code(), e.response()?.errorBody()?.string())
        } catch (e: SocketTimeoutException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            // Timeouts, refused connections and unknown hosts all map to this one type, so callers
            // can tell them apart only by the message, which may itself be null.
            throw NetworkSocketTimeoutException(e.message)
        } catch (e: ConnectException) {
            // ConnectException and SocketTimeoutException are not subclasses of each other, so the
            // order of these catch blocks does not change which one runs.
            FirebaseCrashlytics.getInstance().recordException(e)
            throw NetworkSocketTimeoutException(e.message)
        } catch (e: UnknownHostException) {
            // An unresolved host, such as when the device has no network, also ends as
            // NetworkSocketTimeoutException and not as a distinct offline error.
            FirebaseCrashlytics.getInstance().recordException(e)
            throw NetworkSocketTimeoutException(e.message)
        }
    }

    /**
     * The call returns nothing, so success means only that no exception was thrown.
     */
    override suspend fun acceptTerms() {
        try {
            this.api.acceptTerms()
        } catch (e: HttpException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            throw NetworkException(e.code(), e.response()?.errorBody()?.string())
        } catch (e: SocketTimeoutException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            throw NetworkSocketTimeoutException(e.message)
        } catch (e: ConnectException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            throw NetworkSocketTimeoutException(e.message)
        } catch (e: UnknownHostException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            throw NetworkSocketTimeoutException(e.message)
        }
    }

    /**
     * This uses the same mapping as acceptPolicy; a caller learns of a rejected acceptance only
     * through the thrown exception.
     */
    override suspend fun acceptTermsCredit() {
        try {
            this.api.acceptTermsCredit()
        } catch (e: HttpException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            throw NetworkException(e.code(), e.response()?.errorBody()?.string())
        } catch (e: SocketTimeoutException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            throw NetworkSocketTimeoutException(e.message)
        } catch (e: ConnectException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            throw NetworkSocketTimeoutException(e.message)
        } catch (e: UnknownHostException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            throw NetworkSocketTimeoutException(e.message)
        }
    }

    /**
     * The try is used as an expression, so the api's Terms is the result; every catch branch
     * throws, so no fallback value is ever returned.
     */
    override suspend fun getPolicy(): Terms = try {
        this.api.getPolicy()
    } catch (e: HttpException) {
        FirebaseCrashlytics.getInstance().recordException(e)
        throw NetworkException(e.code(), e.response()?.errorBody()?.string())
    } catch (e: SocketTimeoutException) {
        FirebaseCrashlytics.getInstance().recordException(e)
        throw NetworkSocketTimeoutException(e.message)
    } catch (e: ConnectException) {
        FirebaseCrashlytics.getInstance().recordException(e)
        throw NetworkSocketTimeoutException(e.message)
    } catch (e: UnknownHostException) {
        FirebaseCrashlytics.getInstance().recordException(e)
        throw NetworkSocketTimeoutException(e.message)
    }

    override suspend fun getTerms(): Terms = try {
        this.api.getTerms()
    } catch (e: HttpException) {
        FirebaseCrashlytics.getInstance().recordException(e)
        throw NetworkException(e.code(), e.response()?.errorBody()?.string())
    } catch (e: SocketTimeoutException) {
        FirebaseCrashlytics.getInstance().recordException(e)
        throw NetworkSocketTimeoutException(e.message)
    } catch (e: ConnectException) {
        FirebaseCrashlytics.getInstance().recordException(e)
        throw NetworkSocketTimeoutException(e.message)
    } catch (e: UnknownHostException) {
        FirebaseCrashlytics.getInstance().recordException(e)
        throw NetworkSocketTimeoutException(e.message)
    }

    /**
     * All four arguments are passed to the api as given; this class checks none of them.
     */
    override suspend fun getDocumentHtml(
        docType: String,
        installments: String,
        amount: String,
        bankId: String
    ): Terms = try {
        // Whatever Terms the api returns is handed back unchanged.
        this.api.getDocumentHtml(docType, installments, amount, bankId)
    } catch (e: HttpException) {
        FirebaseCrashlytics.getInstance().recordException(e)
        throw NetworkException(e.code(), e.response()?.errorBody()?.string())
    } catch (e: SocketTimeoutException) {
        FirebaseCrashlytics.getInstance().recordException(e)
        throw NetworkSocketTimeoutException(e.message)
    } catch (e: ConnectException) {
        FirebaseCrashlytics.getInstance().recordException(e)
        throw NetworkSocketTimeoutException(e.message)
    } catch (e: UnknownHostException) {
        FirebaseCrashlytics.getInstance().recordException(e)
        throw NetworkSocketTimeoutException(e.message)
    }

    override suspend fun getCreditTerms(): Terms =  try {
        this.api.getCreditTerms()
    } catch (e: HttpException) {
        FirebaseCrashlytics.getInstance().recordException(e)
        throw NetworkException(e.code(), e.response()?.errorBody()?.string())
    } catch (e: SocketTimeoutException) {
        FirebaseCrashlytics.getInstance().recordException(e)
        throw NetworkSocketTimeoutException(e.message)
    } catch (e: ConnectException) {
        FirebaseCrashlytics.getInstance().recordException(e)
        throw NetworkSocketTimeoutException(e.message)
    } catch (e: UnknownHostException) {
        FirebaseCrashlytics.getInstance().recordException(e)
        throw NetworkSocketTimeoutException(e.message)
    }

    /**
     * Exceptions of any other type, including coroutine cancellation, are not caught or recorded
     * here and reach the caller as thrown.
     */
    override suspend fun getAssistanceTerms(): Terms =  try {
        this.api.getAssistanceTerms()
    } catch (e: HttpException) {
        FirebaseCrashlytics.getInstance().recordException(e)
        throw NetworkException(e.code(), e.response()?.errorBody()?.string())
    } catch (e: SocketTimeoutException) {
        FirebaseCrashlytics.getInstance().recordException(e)
        throw NetworkSocketTimeoutException(e.message)
    } catch (e: ConnectException) {
        FirebaseCrashlytics.getInstance().recordException(e)
        throw NetworkSocketTimeoutException(e.message)
    } catch (e: UnknownHostException) {
        FirebaseCrashlytics.getInstance().recordException(e)
        throw NetworkSocketTimeoutException(e.message)
    }
}
