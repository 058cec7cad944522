/*
 * Exposes the legal-text operations of TermsDataProvider by handing each one to
 * LegalNetworkProvider and turning its failures into repository exceptions. Every method follows
 * the same path: it calls the provider, and the getters return the response's text. On a
 * NetworkException it prints the stack trace, records the exception in Crashlytics and throws a
 * mapped exception. Bad requests become FieldException, forbidden responses become
 * ForbiddenException, and all other network failures become UnknownException. Exceptions other
 * than NetworkException are not caught and reach the caller unchanged.
 */
package co.com.nornevan.repository.terms

import co.com.nornevan.network.service.exceptions.NetworkException
import co.com.nornevan.network.service.legal.LegalNetworkProvider
import co.com.nornevan.repository.exception.FieldException
import co.com.nornevan.repository.exception.ForbiddenException
import co.com.nornevan.repository.exception.UnknownException
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Holds no state besides the provider, so every call goes to the network and nothing is cached
 * between calls.
 */
class TermsRepository(
    private val termsNetworkProvider: LegalNetworkProvider
) : TermsDataProvider {

    /**
     * The policy acceptance is sent before the terms acceptance. If the policy call fails, the
     * terms call is never made; if the terms call fails, the policy acceptance has already been
     * sent.
     */
    override suspend fun acceptTerms() {
        try {
            termsNetworkProvider.acceptPolicy()
            termsNetworkProvider.acceptTerms()
        } catch (e: NetworkException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            // Bad request is checked first, so an error that reports both bad request and
            // forbidden becomes a FieldException.
            when {
                e.isBadRequest() -> {
                    // The destructured key and description are passed on to FieldException, so the
                    // caller receives the server's error key and description.
                    val (key, description) = e.getErrorAsKeyValue()
                    throw FieldException(key, description)
                }
                e.isForbidden() -> throw ForbiddenException()
                else -> throw UnknownException()
            }
        }
    }

    /**
     * Makes a single provider call, with failures mapped the same way as in acceptTerms.
     */
    override suspend fun acceptTermsCredit() {
        try {
            termsNetworkProvider.acceptTermsCredit()
        } catch (e: NetworkException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            when {
                e.isBadRequest() -> {
                    val (key, description) = e.getErrorAsKeyValue()
                    throw FieldException(key, description)
                }
                e.isForbidden() -> throw ForbiddenException()
                else -> throw UnknownException()
            }
        }
    }

    override suspend fun getPolicy(): String {
        try {
            // Only the text of the policy response is returned to the caller.
            return termsNetworkProvider.getPolicy().text
        } catch (e: NetworkException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            when {
                e.isBadRequest() -> {
                    val (key, description) = e.getErrorAsKeyValue()
                    throw FieldException(key, description)
                }
                e.isForbidden() -> throw ForbiddenException()
                else -> throw UnknownException()
            }
        }
    }

    override suspend fun getTerms(): String {
        try {
            return termsNetworkProvider.getTerms().text
        } catch (e: NetworkException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            when {
                e.isBadRequest() -> {
                    val (key, description) = e.getErrorAsKeyValue()
                    throw FieldException(key, description)
                }
                e.isForbidden() -> throw ForbiddenException()
                else -> throw UnknownException()
            }
        }
    }

    override suspend fun getDocumentHtml(
        docType: String,
        installments: String,
        amount: String,
        bankId: String
    ): String {
        try {
            // All four arguments are forwarded unchanged as strings, with no checks or conversion
            // here, so empty values reach the provider as they are.
            return termsNetworkProvider.getDocumentHtml(docType, installments, amount, bankId).text
        } catch (e: NetworkException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            when {
                e.isBadRequest() -> {
                    val (key, description) = e.getErrorAsKeyValue()
                    throw FieldException(key, description)
                }
                e.isForbidden() -> throw ForbiddenException()
                else -> throw UnknownException()
            }
        }
    }

    override suspend fun getCreditTerms(): String {
        try {
            return termsNetworkProvider.getCreditTerms().text
        } catch (e: NetworkException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            when {
                e.isBadRequest() -> {
                    val (key, description) = e.getErrorAsKeyValue()
                    throw FieldException(key, description)
                }
                e.isForbidden() -> throw ForbiddenException()
                else -> throw UnknownException()
            }
        }
    }
}
