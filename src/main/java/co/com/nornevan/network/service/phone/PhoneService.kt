/*
 * Wraps each phone-number endpoint of PhoneApi so that callers of PhoneNetworkProvider see only
 * the app's own network exceptions. Every method follows the same path: it builds any request
 * body, makes one api call, and on failure reports the original exception to Crashlytics before
 * throwing a mapped one. An HTTP error becomes NetworkException, carrying the status code and the
 * error body text. A timeout, a refused connection or an unresolved host all become
 * NetworkSocketTimeoutException with the original message. The class keeps no state besides api,
 * so the methods need no particular call order.
 */
package co.com.nornevan.network.service.phone

import co.com.nornevan.network.service.exceptions.NetworkException
import co.com.nornevan.network.service.exceptions.NetworkSocketTimeoutException
import co.com.nornevan.network.service.phone.model.ConfirmPhone
import co.com.nornevan.network.service.phone.model.PhoneNumber
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException

/**
 * Exceptions other than the four caught types, such as a parse failure, pass through each method
 * unmapped and unreported.
 */
class PhoneService(private val api: PhoneApi) : PhoneNetworkProvider {
    override suspend fun getPhones(): List<PhoneNumber> {
        return try {
            // Only the response's results list is returned, so an empty list means the call
            // succeeded and found no numbers.
            api.getPhones().results
        } catch (exception: HttpException) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            // For example, a 422 reply with a JSON error body becomes NetworkException(422, that
            // body as text). If there is no response or no error body, the second argument is
            // null.
            throw NetworkException(
                exception.code(),
                exception.response()?.errorBody()?.string()
            )
        } catch (exception: SocketTimeoutException) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            throw NetworkSocketTimeoutException(exception.message)
        } catch (exception: ConnectException) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            // ConnectException and, below, UnknownHostException map to the same type as a real
            // timeout. Callers therefore cannot tell an unreachable host from a slow one by
            // exception type.
            throw NetworkSocketTimeoutException(exception.message)
        } catch (exception: UnknownHostException) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            throw NetworkSocketTimeoutException(exception.message)
        }
    }

    override suspend fun addPhone(number: String): PhoneNumber {
        return try {
            // The request body is a one-entry map: for example, the number "5551234" is sent as
            // {"number": "5551234"}. How it is serialized depends on PhoneApi's converter.
            val payload = mutableMapOf<String, String>()
            payload["number"] = number
            api.addPhone(payload)
        } catch (exception: HttpException) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            throw NetworkException(
                exception.code(),
                exception.response()?.errorBody()?.string()
            )
        } catch (exception: SocketTimeoutException) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            throw NetworkSocketTimeoutException(exception.message)
        } catch (exception: ConnectException) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            throw NetworkSocketTimeoutException(exception.message)
        } catch (exception: UnknownHostException) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            throw NetworkSocketTimeoutException(exception.message)
        }
    }

    /**
     * Unlike the other calls, delete checks the response status itself. A 404 reply, say, is
     * turned into an HttpException, which the first catch below records and maps to
     * NetworkException(404, body).
     */
    override suspend fun delete(id: Int) {
        try {
            // A non-2xx status comes back as a response, so it is thrown to be mapped below.
            api.delete(id).let { if (!it.isSuccessful) throw HttpException(it) }
        } catch (exception: HttpException) {
            // Crashlytics receives the original exception, so the report keeps the real status and
            // stack trace rather than the mapped exception.
            FirebaseCrashlytics.getInstance().recordException(exception)
            throw NetworkException(
                exception.code(),
                exception.response()?.errorBody()?.string()
            )
        } catch (exception: SocketTimeoutException) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            throw NetworkSocketTimeoutException(exception.message)
        } catch (exception: ConnectException) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            throw NetworkSocketTimeoutException(exception.message)
        } catch (exception: UnknownHostException) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            throw NetworkSocketTimeoutException(exception.message)
        }
    }

    override suspend fun confirm(id: Int, pin: String) {
        try {
            // The pin is sent wrapped in a ConfirmPhone body. The api's reply is not used, so
            // success is signalled only by returning without an exception.
            val confirmPhone = ConfirmPhone(pin = pin)
            api.confirm(id, confirmPhone)
        } catch (exception: HttpException) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            throw NetworkException(
                exception.code(),
                exception.response()?.errorBody()?.string()
            )
        } catch (exception: SocketTimeoutException) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            throw NetworkSocketTimeoutException(exception.message)
        } catch (exception: ConnectException) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            throw NetworkSocketTimeoutException(exception.message)
        } catch (exception: UnknownHostException) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            throw NetworkSocketTimeoutException(exception.message)
        }
    }

    override suspend fun setAsPrimary(id: Int) {
        try {
            // No status check is done here, so a non-2xx reply reaches the HttpException branch
            // only if api.setAsPrimary throws it itself.
            api.setAsPrimary(id)
        } catch (exception: HttpException) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            throw NetworkException(
                exception.code(),
                exception.response()?.errorBody()?.string()
            )
        } catch (exception: SocketTimeoutException) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            throw NetworkSocketTimeoutException(exception.message)
        } catch (exception: ConnectException) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            throw NetworkSocketTimeoutException(exception.message)
        } catch (exception: UnknownHostException) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            throw NetworkSocketTimeoutException(exception.message)
        }
    }

    override suspend fun resendPin(id: Int) {
        try {
            // As with setAsPrimary, the reply is ignored, and only exceptions thrown by
            // api.resendPin are mapped.
            api.resendPin(id)
        } catch (exception: HttpException) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            throw NetworkException(
                exception.code(),
                exception.response()?.errorBody()?.string()
            )
        } catch (exception: SocketTimeoutException) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            throw NetworkSocketTimeoutException(exception.message)
        } catch (exception: ConnectException) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            throw NetworkSocketTimeoutException(exception.message)
        } catch (exception: UnknownHostException) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            throw NetworkSocketTimeoutException(exception.message)
        }
    }

}
