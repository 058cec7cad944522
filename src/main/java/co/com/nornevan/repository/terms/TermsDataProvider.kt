/*
 * Contract for fetching terms, policy, credit terms and a parameterized HTML document as strings,
 * and for recording acceptance of terms.
 */
package co.com.nornevan.repository.terms

interface TermsDataProvider {
    suspend fun getTerms(): String
    suspend fun getPolicy(): String
    suspend fun getDocumentHtml(
        docType: String,
        installments: String,
        amount: String,
        bankId: String
    ): String

    suspend fun acceptTermsCredit()
    suspend fun acceptTerms()
    suspend fun getCreditTerms(): String
}
