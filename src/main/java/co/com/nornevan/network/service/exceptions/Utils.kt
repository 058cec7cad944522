/*
 * Wraps a network call so Retrofit HTTP errors and connection failures are reported to Crashlytics
 * and rethrown as NetworkException or its timeout subtype. An HttpException keeps its status code
 * and error body, while timeouts, refused connections and unknown hosts all become code 504. Any
 * other exception passes through unreported. Both functions are inline, so the block may call
 * suspend functions from a suspending caller.
 */
package co.com.nornevan.network.service.exceptions

import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException

/**
 * Runs [call], reporting network failures to Crashlytics and rethrowing them as [NetworkException].
 */
inline fun <T> httpExceptionMapper(call: () -> T): T {
    return try {
        call()
    } catch (httpException: HttpException) {
        FirebaseCrashlytics.getInstance().recordException(httpException)
        // The error body is read into a string here because an OkHttp body can be consumed only
        // once; a missing body gives a null message.
        throw NetworkException(
                httpException.code(),
                httpException.response()?.errorBody()?.string())
    } catch (socketException: SocketTimeoutException) {
        FirebaseCrashlytics.getInstance().recordException(socketException)
        throw NetworkSocketTimeoutException(socketException.message)
    } catch (socketException: ConnectException) {
        FirebaseCrashlytics.getInstance().recordException(socketException)
        throw NetworkSocketTimeoutException(socketException.message)
    } catch (unknownHostException: UnknownHostException) {
        FirebaseCrashlytics.getInstance().recordException(unknownHostException)
        throw NetworkSocketTimeoutException(unknownHostException.message)
    }
}

/**
 * Applies the same mapping as httpExceptionMapper to blocks with no result.
 */
inline fun httpExceptionMapperNothing(action: () -> Unit) {
    try {
        action()
    } catch (httpException: HttpException) {
        FirebaseCrashlytics.getInstance().recordException(httpException)
        throw NetworkException(
                httpException.code(),
                httpException.response()?.errorBody()?.string())
    } catch (socketException: SocketTimeoutException) {
        FirebaseCrashlytics.getInstance().recordException(socketException)
        throw NetworkSocketTimeoutException(socketException.message)
    } catch (socketException: ConnectException) {
        FirebaseCrashlytics.getInstance().recordException(socketException)
        throw NetworkSocketTimeoutException(socketException.message)
    } catch (unknownHostException: UnknownHostException) {
        FirebaseCrashlytics.getInstance().recordException(unknownHostException)
        throw NetworkSocketTimeoutException(unknownHostException.message)
    }
}
