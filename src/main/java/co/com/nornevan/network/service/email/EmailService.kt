/*
 * Wraps the email endpoints of EmailApi behind EmailNetworkProvider, so callers see only this
 * module's exceptions. Each method makes one API call, building any request body as a one-key
 * string map. Every method translates failures the same way: an HTTP error becomes
 * NetworkException with the status code and raw error body, while timeouts, refused connections
 * and unknown hosts all become NetworkSocketTimeoutException. Each of these failures is reported
 * to Crashlytics before it is rethrown, and any other exception passes through unchanged.
 * setAsPrimary and confirm also write a non-blank token from their response into ApiAuthStorage.
 */
package co.com.nornevan.network.service.email

import co.com.nornevan.network.persistence.ApiAuthStorage
import co.com.nornevan.network.service.email.model.EmailAddress
import co.com.nornevan.network.service.exceptions.NetworkException
import co.com.nornevan.network.service.exceptions.NetworkSocketTimeoutException
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException

/**
 * storage is used only by setAsPrimary and confirm; the other methods keep no state of their own.
 */
class EmailService(
    private val api: EmailApi,
    private val storage: ApiAuthStorage
) : EmailNetworkProvider {

    /**
     * Makes one request and returns only the results list of its body; any other fields of the
     * response are dropped here.
     */
    override suspend fun getEmails(): List<EmailAddress> {
        try {
            return api.getEmails().results
        } catch (ex: HttpException) {
            // Retrieve error message from the response
            val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
            firebaseCrashlytics.recordException(ex)
            // If the response or its error body is missing, errorMessage is null and
            // NetworkException carries only the status code.
            val errorMessage = ex.response()?.errorBody()?.string()
            throw NetworkException(ex.code(), errorMessage)
        } catch (ex: SocketTimeoutException) {
            FirebaseCrashlytics.getInstance().recordException(ex)
            // ConnectException and UnknownHostException below map to this same type, so callers
            // can tell a timeout from an unreachable host only by the message text.
            throw NetworkSocketTimeoutException(ex.message)
        } catch (ex: ConnectException) {
            FirebaseCrashlytics.getInstance().recordException(ex)
            throw NetworkSocketTimeoutException(ex.message)
        } catch (ex: UnknownHostException) {
            FirebaseCrashlytics.getInstance().recordException(ex)
            throw NetworkSocketTimeoutException(ex.message)
        }
    }

    override suspend fun setAsPrimary(id: Int, email: String) {
        try {
            // The request body is {"email": email}, and the key must match what the server reads.
            val json = mutableMapOf<String, String>()
            json["email"] = email
            // The response is read only for its token; the body itself is not returned.
            val response = api.setAsPrimary(id, json)
            // Like confirm, a null or blank token leaves the stored JWT as it is.
            if (!response.token.isNullOrBlank())
                storage.saveJWT(response.token)
        } catch (ex: HttpException) {
            // Retrieve error message from the response
            val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
            firebaseCrashlytics.recordException(ex)
            val errorMessage = ex.response()?.errorBody()?.string()
            throw NetworkException(ex.code(), errorMessage)
        } catch (ex: SocketTimeoutException) {
            FirebaseCrashlytics.getInstance().recordException(ex)
            throw NetworkSocketTimeoutException(ex.message)
        } catch (ex: ConnectException) {
            FirebaseCrashlytics.getInstance().recordException(ex)
            throw NetworkSocketTimeoutException(ex.message)
        } catch (ex: UnknownHostException) {
            FirebaseCrashlytics.getInstance().recordException(ex)
            throw NetworkSocketTimeoutException(ex.message)
        }
    }

    override suspend fun delete(id: Int) {
        try {
            // A non-2xx status comes back as a response, so it is thrown to be mapped below.
            api.delete(id).let { if (!it.isSuccessful) throw HttpException(it) }
        } catch (ex: HttpException) {
            // Retrieve error message from the response
            val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
            firebaseCrashlytics.recordException(ex)
            val errorMessage = ex.response()?.errorBody()?.string()
            throw NetworkException(ex.code(), errorMessage)
        } catch (ex: SocketTimeoutException) {
            FirebaseCrashlytics.getInstance().recordException(ex)
            throw NetworkSocketTimeoutException(ex.message)
        } catch (ex: ConnectException) {
            FirebaseCrashlytics.getInstance().recordException(ex)
            throw NetworkSocketTimeoutException(ex.message)
        } catch (ex: UnknownHostException) {
            FirebaseCrashlytics.getInstance().recordException(ex)
            throw NetworkSocketTimeoutException(ex.message)
        }
    }

    override suspend fun addEmail(email: String): EmailAddress {
        try {
            val json = mutableMapOf<String, String>()
            json["email"] = email
            // Returns the created address as decoded from the response, without touching any local
            // list; callers that show all addresses need getEmails again.
            return api.add(json)
        } catch (ex: HttpException) {
            // Retrieve error message from the response
            val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
            firebaseCrashlytics.recordException(ex)
            val errorMessage = ex.response()?.errorBody()?.string()
            throw NetworkException(ex.code(), errorMessage)
        } catch (ex: SocketTimeoutException) {
            FirebaseCrashlytics.getInstance().recordException(ex)
            throw NetworkSocketTimeoutException(ex.message)
        } catch (ex: ConnectException) {
            FirebaseCrashlytics.getInstance().recordException(ex)
            throw NetworkSocketTimeoutException(ex.message)
        } catch (ex: UnknownHostException) {
            FirebaseCrashlytics.getInstance().recordException(ex)
            throw NetworkSocketTimeoutException(ex.message)
        }
    }

    override suspend fun resend(id: Int) {
        try {
            // The return value is not used; a failure reaches the caller only through the catches
            // below.
            api.resend(id)
        } catch (ex: HttpException) {
            // Retrieve error message from the response
            val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
            firebaseCrashlytics.recordException(ex)
            val errorMessage = ex.response()?.errorBody()?.string()
            throw NetworkException(ex.code(), errorMessage)
        } catch (ex: SocketTimeoutException) {
            FirebaseCrashlytics.getInstance().recordException(ex)
            throw NetworkSocketTimeoutException(ex.message)
        } catch (ex: ConnectException) {
            FirebaseCrashlytics.getInstance().recordException(ex)
            throw NetworkSocketTimeoutException(ex.message)
        } catch (ex: UnknownHostException) {
            FirebaseCrashlytics.getInstance().recordException(ex)
            throw NetworkSocketTimeoutException(ex.message)
        }
    }

    override suspend fun confirm(id: Int, pin: String) {
        try {
            val json = mutableMapOf<String, String>()
            // As in setAsPrimary, the map holds a single key, here "pin".
            json["pin"] = pin
            val response = api.confirm(id, json)
            // The stored JWT is cleared and then the new one is saved, in that order, so the old
            // value is dropped before the new one is written. A null or blank token skips both
            // steps and leaves the current session as it is.
            if (!response.token.isNullOrBlank()) {
                storage.clearJWT()
                storage.saveJWT(response.token)
            }
        } catch (ex: HttpException) {
            // Retrieve error message from the response
            val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
            firebaseCrashlytics.recordException(ex)
            val errorMessage = ex.response()?.errorBody()?.string()
            throw NetworkException(ex.code(), errorMessage)
        } catch (ex: SocketTimeoutException) {
            FirebaseCrashlytics.getInstance().recordException(ex)
            throw NetworkSocketTimeoutException(ex.message)
        } catch (ex: ConnectException) {
            FirebaseCrashlytics.getInstance().recordException(ex)
            throw NetworkSocketTimeoutException(ex.message)
        } catch (ex: UnknownHostException) {
            FirebaseCrashlytics.getInstance().recordException(ex)
            throw NetworkSocketTimeoutException(ex.message)
        }
    }
}
