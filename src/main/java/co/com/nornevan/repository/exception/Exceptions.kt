/*
 * Wraps a network call so that a NetworkException is printed, reported to Firebase Crashlytics and
 * rethrown as a repository error. A bad request becomes a FieldException with the failing field
 * and message, a forbidden response becomes a ForbiddenException, and anything else becomes an
 * UnknownException.
 */
package co.com.nornevan.repository.exception

import co.com.nornevan.network.service.exceptions.NetworkException

import com.google.firebase.crashlytics.FirebaseCrashlytics

inline fun repoExceptionBuilderNothing(action: () -> Unit) {
    try {
        action()
    } catch (e: NetworkException) {
        e.printStackTrace()
        FirebaseCrashlytics.getInstance().recordException(e)
        when {
            e.isBadRequest() -> {
                val (field, errorMessage) = e.errorAsKeyValue
                throw FieldException(field, errorMessage)
            }
            e.isForbidden() -> throw ForbiddenException()
            else -> throw UnknownException()
        }
    }
}

/**
 * Same handling as the Unit version, but it returns the call's result. Because it is inline, the
 * lambda may call suspend functions from a suspending caller. Exception types other than
 * NetworkException pass through unchanged.
 */
inline fun <T> repoExceptionBuilder(call: () -> T): T {
    return try {
        call()
    } catch (e: NetworkException) {
        e.printStackTrace()
        FirebaseCrashlytics.getInstance().recordException(e)
        when {
            e.isBadRequest() -> {
                val (field, errorMessage) = e.errorAsKeyValue
                throw FieldException(field, errorMessage)
            }
            e.isForbidden() -> throw ForbiddenException()
            else -> throw UnknownException()
        }
    }
}
