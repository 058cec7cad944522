/*
 * Wraps the auth network provider behind AuthDataProvider and turns network failures into
 * repository exceptions. Every auth call except sendFirebaseInstanceId forwards its arguments to
 * authService. On a NetworkException it prints the trace, records it with Crashlytics, then
 * rethrows it as a FieldException, ForbiddenException or UnknownException. The FCM path instead
 * fetches the Firebase instance token through a suspend bridge over Task listeners, uploads it,
 * and ignores any failure. No state is kept beyond the two injected services.
 */
package co.com.nornevan.repository.login

import co.com.nornevan.network.service.auth.AuthNetworkProvider
import co.com.nornevan.network.service.exceptions.NetworkException
import co.com.nornevan.repository.exception.FieldException
import co.com.nornevan.repository.exception.ForbiddenException
import co.com.nornevan.repository.exception.UnknownException
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.iid.FirebaseInstanceId
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * authService carries every auth request, while firebaseService is read only by
 * getFirebaseInstanceId to obtain the messaging token.
 */
class AuthRepository(
    private val authService: AuthNetworkProvider,
    private val firebaseService: FirebaseInstanceId
) : AuthDataProvider {

    /**
     * Both password values go to the provider unchanged and nothing here compares them, so a
     * mismatch can only come back through the catch below.
     */
    override suspend fun signUp(email: String, password1: String, password2: String) {
        try {
            authService.signUp(email, password1, password2)
        } catch (exception: NetworkException) {
            exception.printStackTrace()
            // Recording happens before the rethrow because the exceptions thrown below do not
            // carry the original exception along.
            FirebaseCrashlytics.getInstance().recordException(exception)
            when {

                // Bad request is tested before forbidden, so an exception matching both predicates
                // becomes a FieldException.
                exception.isBadRequest() -> {
                    // The pair's first element names the field and the second holds the message,
                    // so ("email", "taken") becomes FieldException(field = "email", errorMessage =
                    // "taken").
                    val error = exception.getErrorAsKeyValue()
                    throw FieldException(field = error.first, errorMessage = error.second)
                }

                exception.isForbidden() -> {
                    throw ForbiddenException()
                }

                else -> {
                    // Any NetworkException that is neither bad request nor forbidden falls through
                    // to here.
                    throw UnknownException()
                }
            }
        }
    }

    /**
     * Uses the same three-way mapping as signUp, so callers can share one error handler across the
     * auth screens.
     */
    override suspend fun login(email: String, password: String) {
        try {
            authService.login(email, password)
        } catch (exception: NetworkException) {
            exception.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(exception)
            when {
                exception.isBadRequest() -> {
                    val error = exception.getErrorAsKeyValue()
                    throw FieldException(field = error.first, errorMessage = error.second)
                }
                exception.isForbidden() -> {
                    throw ForbiddenException()
                }
                else -> {
                    throw UnknownException()
                }
            }
        }
    }

    /**
     * Success returns Unit, so the caller learns only that no exception was raised.
     */
    override suspend fun sendPasswordRecoveryKey(email: String) {
        try {
            authService.sendPasswordRecoveryKey(email)
        } catch (exception: NetworkException) {
            exception.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(exception)
            when {
                exception.isBadRequest() -> {
                    val error = exception.getErrorAsKeyValue()
                    throw FieldException(field = error.first, errorMessage = error.second)
                }
                exception.isForbidden() -> {
                    throw ForbiddenException()
                }
                else -> {
                    throw UnknownException()
                }
            }
        }
    }

    /**
     * Differs from the overload below only in also forwarding token to authService.
     */
    override suspend fun changePassword(token: String, password: String, confirmPassword: String) {
        try {
            authService.changePassword(token, password, confirmPassword)
        } catch (exception: NetworkException) {
            exception.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(exception)
            when {

                exception.isBadRequest() -> {
                    val error = exception.getErrorAsKeyValue()
                    throw FieldException(field = error.first, errorMessage = error.second)
                }

                exception.isForbidden() -> {
                    throw ForbiddenException()
                }

                else -> {
                    throw UnknownException()
                }
            }
        }
    }

    /**
     * This overload takes no token and passes just the two password values to the provider.
     */
    override suspend fun changePassword(password: String, confirmPassword: String) {
        try {
            authService.changePassword(password, confirmPassword)
        } catch (exception: NetworkException) {
            exception.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(exception)
            when {

                exception.isBadRequest() -> {
                    val error = exception.getErrorAsKeyValue()
                    throw FieldException(field = error.first, errorMessage = error.second)
                }

                exception.isForbidden() -> {
                    throw ForbiddenException()
                }

                else -> {
                    throw UnknownException()
                }
            }
        }
    }

    /**
     * Takes no arguments and returns nothing, so any refreshed credentials stay wherever
     * authService keeps them.
     */
    override suspend fun refreshToken() {
        try {
            authService.refreshToken()
        } catch (exception: NetworkException) {
            exception.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(exception)
            when {

                exception.isBadRequest() -> {
                    val error = exception.getErrorAsKeyValue()
                    throw FieldException(field = error.first, errorMessage = error.second)
                }

                exception.isForbidden() -> {
                    throw ForbiddenException()
                }

                else -> {
                    throw UnknownException()
                }
            }
        }
    }

    /**
     * The Facebook token is forwarded as received.
     */
    override suspend fun facebookLogin(token: String) {
        try {
            authService.facebookLogin(token)
        } catch (exception: NetworkException) {
            exception.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(exception)
            when {

                exception.isBadRequest() -> {
                    val error = exception.getErrorAsKeyValue()
                    throw FieldException(field = error.first, errorMessage = error.second)
                }

                exception.isForbidden() -> {
                    throw ForbiddenException()
                }

                else -> {
                    throw UnknownException()
                }
            }
        }
    }

    /**
     * The Google ID token is forwarded as received.
     */
    override suspend fun googleLogin(idToken: String) {
        try {
            authService.googleLogin(idToken)
        } catch (exception: NetworkException) {
            exception.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(exception)
            when {

                exception.isBadRequest() -> {
                    val error = exception.getErrorAsKeyValue()
                    throw FieldException(field = error.first, errorMessage = error.second)
                }

                exception.isForbidden() -> {
                    throw ForbiddenException()
                }

                else -> {
                    throw UnknownException()
                }
            }
        }
    }

    /**
     * Failures here map the same way as the login calls.
     */
    override suspend fun logoutFromAllDevices() {
        try {
            authService.logoutFromAllDevices()
        } catch (exception: NetworkException) {
            exception.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(exception)
            when {

                exception.isBadRequest() -> {
                    val error = exception.getErrorAsKeyValue()
                    throw FieldException(field = error.first, errorMessage = error.second)
                }

                exception.isForbidden() -> {
                    throw ForbiddenException()
                }

                else -> {
                    throw UnknownException()
                }
            }
        }
    }

    /**
     * Unlike the other calls, nothing from this path reaches Crashlytics, and it always returns
     * normally to its caller.
     */
    override suspend fun sendFirebaseInstanceId() {
        // Failures are swallowed; a missing token simply skips the upload
        runCatching {
            // A null token from getFirebaseInstanceId makes the safe call skip sendFcmToken
            // entirely.
            getFirebaseInstanceId()?.let { authService.sendFcmToken(it) }
        }
    }

    /**
     * suspendCoroutine suspends the caller until one of the two Task listeners below resumes the
     * continuation.
     */
    private suspend fun getFirebaseInstanceId(): String? = suspendCoroutine { continuation ->
        firebaseService.instanceId.apply {
            addOnSuccessListener {
                // On success, the token string from the Task result becomes the return value.
                continuation.resume(it.token)
            }
            addOnFailureListener {
                // A failed Task resumes with null instead of throwing, which is what lets the
                // caller's safe call skip the upload.
                continuation.resume(null)
            }
        }
    }
}
