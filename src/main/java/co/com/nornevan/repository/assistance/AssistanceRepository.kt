/*
 * Loads assistance entries and terms text from two network providers. getAssistance maps each
 * network item into an Assistance model. On a NetworkException it logs to Crashlytics and rethrows
 * a repository exception chosen by error kind. getTerms keeps the first text it obtains in memory
 * for the life of this instance.
 */
package co.com.nornevan.repository.assistance

import co.com.nornevan.model.assistance.Assistance
import co.com.nornevan.network.service.assistance.AssistanceNetworkProvider
import co.com.nornevan.network.service.exceptions.NetworkException
import co.com.nornevan.network.service.legal.LegalNetworkProvider
import co.com.nornevan.repository.exception.FieldException
import co.com.nornevan.repository.exception.ForbiddenException
import co.com.nornevan.repository.exception.UnknownException

import com.google.firebase.crashlytics.FirebaseCrashlytics

internal class AssistanceRepository(
    private val assistanceNetworkProvider: AssistanceNetworkProvider,
    private val legalNetworkProvider: LegalNetworkProvider
) : AssistanceDataProvider {

    /**
     * Holds the first terms text fetched; once set, getTerms makes no further network calls.
     */
    private var terms: String? = null

    override suspend fun getAssistance(): List<Assistance> {
        try {
            val result = assistanceNetworkProvider.getAssistanceList()
            return result.map {
                // A missing description or phone becomes an empty string and a missing limit
                // becomes "0"; the other fields pass through unchanged.
                Assistance(
                    it.name,
                    it.description.orEmpty(),
                    it.icon,
                    it.limit ?: "0",
                    it.amount_per_membership,
                    it.phone.orEmpty(),
                )
            }
        } catch (exception: NetworkException) {
            exception.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(exception)
            throw when {
                // Bad-request errors are destructured into a field and message, so the thrown
                // FieldException names the offending input.
                exception.isBadRequest -> exception.errorAsKeyValue.let { (field, message) -> FieldException(field, message) }
                exception.isForbidden -> ForbiddenException()
                else -> UnknownException()
            }
        }
    }

    override suspend fun getTerms(): String {
        terms?.let { return it }

        // Falls back to the general terms when the assistance terms can't be fetched
        val response = try {
            legalNetworkProvider.getAssistanceTerms().text
        } catch (exception: NetworkException) {
            // If this fallback also throws, the exception propagates and terms stays null, so the
            // next call tries both requests again.
            legalNetworkProvider.getTerms().text
        }

        terms = response

        return response
    }

}
