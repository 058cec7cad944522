/*
 * Declares the legal operations of the network layer, one for each LegalApi call, with docType
 * standing in for that path value.
 */
package co.com.nornevan.network.service.legal

import co.com.nornevan.network.service.legal.model.Terms
import java.io.IOException

interface LegalNetworkProvider {

    suspend fun getTerms(): Terms

    @Throws(IOException::class)
    suspend fun acceptTerms()

    @Throws(IOException::class)
    suspend fun getCreditTerms(): Terms

    suspend fun acceptTermsCredit()

    suspend fun getAssistanceTerms(): Terms

    @Throws(IOException::class)
    suspend fun getPolicy(): Terms

    @Throws(IOException::class)
    suspend fun acceptPolicy()

    @Throws(IOException::class)
    suspend fun getDocumentHtml(docType: String, installments: String, amount: String, bankId: String): Terms
}
