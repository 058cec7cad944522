/*
 * Fetches the assistance list through AssistanceApi and returns the list held in the wrapper's
 * results. Each handled failure is first recorded to Crashlytics and then rethrown as one of the
 * module's own exceptions. HTTP errors become NetworkException, which carries the status code and
 * error body. Timeouts, refused connections and unresolved hosts all become
 * NetworkSocketTimeoutException, so callers cannot tell these three apart. Any other exception
 * propagates unrecorded.
 */
package co.com.nornevan.network.service.assistance

import co.com.nornevan.network.service.assistance.model.Assistance
import co.com.nornevan.network.service.exceptions.NetworkException
import co.com.nornevan.network.service.exceptions.NetworkSocketTimeoutException
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException

class AssistanceService(
    private val api: AssistanceApi
) : AssistanceNetworkProvider {

    override suspend fun getAssistanceList(): List<Assistance> {
        return try {
            api.getAssistanceList().results
        } catch (exception: HttpException) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            throw NetworkException(
                httpStatus = exception.code(),
                errorBody = exception.response()?.errorBody()?.string()
            )
        } catch (exception: SocketTimeoutException) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            throw NetworkSocketTimeoutException(message = exception.message)
        } catch (exception: ConnectException) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            throw NetworkSocketTimeoutException(message = exception.message)
        } catch (exception: UnknownHostException) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            throw NetworkSocketTimeoutException(message = exception.message)
        }
    }
}
