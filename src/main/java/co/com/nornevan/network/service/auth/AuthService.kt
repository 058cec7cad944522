/*
 * Wraps each remote authentication call of AuthApi so that the session JWT kept in ApiAuthStorage
 * follows the server's answer, and so that failures reach callers as one of two app exceptions.
 * Sign-up, login and the two social logins clear the stored JWT, call the API, then save the token
 * from the response. Refresh sends the stored token and saves the new one, and the remaining calls
 * only send data. Every method runs the same catch chain: each caught failure is first recorded in
 * Crashlytics, then rethrown as NetworkException (HTTP errors) or NetworkSocketTimeoutException
 * (timeouts, refused connections and unresolved hosts).
 */
package co.com.nornevan.network.service.auth

import co.com.nornevan.network.persistence.ApiAuthStorage
import co.com.nornevan.network.service.auth.model.LoginInfo
import co.com.nornevan.network.service.auth.model.NewPassword
import co.com.nornevan.network.service.auth.model.SignUpInfo
import co.com.nornevan.network.service.exceptions.NetworkException
import co.com.nornevan.network.service.exceptions.NetworkSocketTimeoutException
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException

/**
 * All token state lives in the injected storage, so this class keeps nothing between calls, and
 * the order of clear, call and save inside each method decides what storage holds after a failure.
 */
class AuthService(
        private val api: AuthApi,
        private val storage: ApiAuthStorage
) : AuthNetworkProvider {

    /**
     * Both password fields are forwarded so the server can compare them. Nothing is checked here.
     */
    override suspend fun signUp(email: String, password1: String, password2: String) {
        // Exceptions other than the four caught below, such as a failure to parse the response,
        // leave this method unchanged and are not recorded.
        try {
            // Clearing first means a failed sign-up leaves no token at all, rather than the
            // previous session's token.
            storage.clearJWT()
            val response = api.signUp(SignUpInfo(email, password1, password2))
            // Only reached when the call returns normally, so a token is saved only for a
            // successful response.
            storage.saveJWT(response.token)
        } catch (e: HttpException) {
            // Recorded before translation so the report keeps the original Retrofit exception and
            // its stack.
            FirebaseCrashlytics.getInstance().recordException(e)
            // code() is the HTTP status, for example 400 for rejected input. The error body is
            // null when there is no raw response or no body. Calling string() consumes the body,
            // so it is read only this once.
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
     * Email and password are passed to the API unchecked. Validation is left to the server.
     */
    override suspend fun login(email: String, password: String) {
        try {
            // As in signUp, the old token is dropped before the request, so a rejected login ends
            // signed out.
            storage.clearJWT()
            val response = api.login(LoginInfo(email, password))
            storage.saveJWT(response.token)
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
     * Sends a one-entry map under the key "email". Storage is untouched, so any current session
     * stays as it is.
     */
    override suspend fun sendPasswordRecoveryKey(email: String) {
        try {
            api.sendPasswordRecoveryKey(mapOf("email" to email))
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
     * The token argument goes to the API as given and is not the stored JWT. Storage is neither
     * read nor written.
     */
    override suspend fun changePassword(token: String, newPassword1: String, newPassword2: String) {
        try {
            api.changePassword(token, NewPassword(newPassword1, newPassword2))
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
     * Overload without a token argument. No credential is passed explicitly, and the stored JWT is
     * left unchanged whether the call succeeds or fails.
     */
    override suspend fun changePassword(newPassword1: String, newPassword2: String) {
        try {
            api.changePassword(NewPassword(newPassword1, newPassword2))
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

    override suspend fun refreshToken() {
        try {
            // The current stored JWT is sent under the key "token" and replaced by the one
            // returned. On any failure the old token stays in storage, because saveJWT is not
            // reached and nothing was cleared.
            val response = api.refreshToken(mapOf("token" to storage.getJWT()))
            storage.saveJWT(response.token)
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
     * The Facebook access token is sent as "access_token" and exchanged for an app JWT, following
     * the same clear-then-save order as login.
     */
    override suspend fun facebookLogin(token: String) {
        try {
            storage.clearJWT()
            val response = api.facebookLogin(mapOf("access_token" to token))
            storage.saveJWT(response.token)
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
     * Sends the Google ID token under "id_token". The JWT saved afterwards is the server's own
     * token, not the Google one.
     */
    override suspend fun googleLogin(idToken: String) {
        try {
            storage.clearJWT()
            val response = api.googleLogin(mapOf("id_token" to idToken))
            storage.saveJWT(response.token)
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

    override suspend fun logoutFromAllDevices() {
        try {
            // The local JWT is removed before the request, so the device is signed out locally
            // even if the server call then throws.
            storage.clearJWT()
            api.logoutFromAllDevices()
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
     * Sends the given token under "device_token". The response is ignored and nothing is stored
     * locally.
     */
    override suspend fun sendFcmToken(token: String) {
        try {
            api.sendFcmToken(mapOf("device_token" to token))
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
}
