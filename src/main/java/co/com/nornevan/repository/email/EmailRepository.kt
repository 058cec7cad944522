/*
 * Wraps the email network provider, turning its responses into EmailAddress models and its
 * NetworkException failures into repository exceptions. Each method calls the provider inside a
 * try block. On NetworkException it prints the stack trace and records the error with Crashlytics.
 * It then throws FieldException for a bad request, ForbiddenException for forbidden, and
 * UnknownException otherwise. Only getEmails reads or writes the list cache, and getHasValidEmail
 * goes through getEmails. Exceptions of other types pass through untranslated.
 */
package co.com.nornevan.repository.email

import co.com.nornevan.model.profile.EmailAddress
import co.com.nornevan.network.service.email.EmailNetworkProvider
import co.com.nornevan.network.service.exceptions.NetworkException
import co.com.nornevan.repository.exception.FieldException
import co.com.nornevan.repository.exception.ForbiddenException
import co.com.nornevan.repository.exception.UnknownException

import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.IOException
import org.json.JSONException

class EmailRepository(private val emailNetworkProvider: EmailNetworkProvider) :
    EmailDataProvider {

    /**
     * Last list fetched by getEmails, null until the first fetch. addEmail, deleteEmail and
     * setAsPrimary leave it untouched, so a later getEmails(false) returns the list as it was
     * before those calls.
     */
    private var cachedEmails: List<EmailAddress>? = null

    override suspend fun getEmails(forceRefresh: Boolean): List<EmailAddress> {

        try {
            // A first getEmails(false) hits the network because nothing is cached. A second
            // getEmails(false) returns the same list without a call. getEmails() with its default
            // true always refetches.
            if (cachedEmails == null || forceRefresh) {
                // If the fetch throws, the assignment never happens and the previous cache value
                // stays as it was.
                cachedEmails = emailNetworkProvider.getEmails().map {
                    EmailAddress(
                        id = it.id,
                        email = it.email,
                        primary = it.primary,
                        confirmed = it.confirmed
                    )
                }
            }

            // Not null here, since the branch above either found a cached list or just assigned
            // one.
            return cachedEmails!!

        } catch (error: NetworkException) {
            error.printStackTrace()
            // Recording happens before translation, so every NetworkException is logged even when
            // the caller handles the rethrown exception.
            FirebaseCrashlytics.getInstance().recordException(error)

            when {

                // Bad request is checked before forbidden, so an error matching both becomes a
                // FieldException.
                error.isBadRequest() -> {
                    // Splits the error into the offending field and its message, which
                    // FieldException carries to the caller.
                    val (field, message) = error.getErrorAsKeyValue()

                    throw FieldException(
                        field = field,
                        errorMessage = message
                    )
                }

                error.isForbidden() -> {
                    throw ForbiddenException()
                }

                else -> throw UnknownException()
            }
        }
    }

    override suspend fun setAsPrimary(id: Int, email: String) {
        try {

            emailNetworkProvider.setAsPrimary(
                id = id,
                email = email,
            )

        } catch (error: NetworkException) {
            error.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(error)

            when {

                error.isBadRequest() -> {
                    val (field, message) = error.getErrorAsKeyValue()

                    throw FieldException(
                        field = field,
                        errorMessage = message
                    )
                }

                error.isForbidden() -> {
                    throw ForbiddenException()
                }

                else -> throw UnknownException()
            }
        }
    }

    override suspend fun deleteEmail(id: Int) {
        try {

            emailNetworkProvider.delete(
                id = id,
            )

        } catch (error: NetworkException) {
            error.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(error)

            when {

                error.isBadRequest() -> {
                    val (field, message) = error.getErrorAsKeyValue()

                    throw FieldException(
                        field = field,
                        errorMessage = message
                    )
                }

                error.isForbidden() -> {
                    throw ForbiddenException()
                }

                else -> throw UnknownException()
            }
        }
    }

    override suspend fun addEmail(email: String): EmailAddress {
        try {

            val result = emailNetworkProvider.addEmail(email)

            // Takes the address from the caller's argument and only id, primary and confirmed from
            // the response.
            return EmailAddress(
                id = result.id,
                email = email,
                primary = result.primary,
                confirmed = result.confirmed
            )

        } catch (error: NetworkException) {
            error.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(error)

            when {

                error.isBadRequest() -> {
                    val (field, message) = error.getErrorAsKeyValue()

                    throw FieldException(
                        field = field,
                        errorMessage = message
                    )
                }

                error.isForbidden() -> {
                    throw ForbiddenException()
                }

                else -> throw UnknownException()
            }
        }
    }

    override suspend fun getHasValidEmail(): Boolean {
        try {

            // Uses the default forceRefresh of true, so this always refetches and replaces the
            // cache. An empty list gives false, and an address counts only when confirmed equals
            // true.
            return getEmails().any { it.confirmed == true }

        } catch (error: NetworkException) {
            error.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(error)

            when {

                error.isBadRequest() -> {
                    val (field, message) = error.getErrorAsKeyValue()

                    throw FieldException(
                        field = field,
                        errorMessage = message
                    )
                }

                error.isForbidden() -> {
                    throw ForbiddenException()
                }

                else -> throw UnknownException()
            }
        }
    }

    /**
     * Declares IOException and JSONException as checked for Java callers. Like every failure other
     * than NetworkException, they leave resend unrecorded and untranslated.
     */
    @Throws(IOException::class, JSONException::class)
    override suspend fun resend(id: Int) {
        try {

            // Returns the provider's Unit result, so success is simply the absence of an
            // exception.
            return emailNetworkProvider.resend(id)

        } catch (error: NetworkException) {
            error.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(error)

            when {

                error.isBadRequest() -> {
                    val (field, message) = error.getErrorAsKeyValue()

                    throw FieldException(
                        field = field,
                        errorMessage = message
                    )
                }

                error.isForbidden() -> {
                    throw ForbiddenException()
                }

                else -> throw UnknownException()
            }
        }
    }

    override suspend fun confirm(id: Int, pin: String) {
        try {

            return emailNetworkProvider.confirm(
                id = id,
                pin = pin
            )

        } catch (error: NetworkException) {
            error.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(error)

            when {

                error.isBadRequest() -> {
                    val (field, message) = error.getErrorAsKeyValue()

                    throw FieldException(
                        field = field,
                        errorMessage = message
                    )
                }

                error.isForbidden() -> {
                    throw ForbiddenException()
                }

                else -> throw UnknownException()
            }
        }
    }
}
