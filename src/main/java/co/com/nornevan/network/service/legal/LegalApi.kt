/*
 * Retrofit endpoints for legal documents. The GET calls return a Terms body holding the document
 * text. The POST calls send no body and return nothing, and they record acceptance.
 */
package co.com.nornevan.network.service.legal

import co.com.nornevan.network.service.legal.model.Terms
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface LegalApi {

    /**
     * The tipo_documento path segment comes from tipo, and the three values are sent as string
     * query parameters.
     */
    @GET("v1/legal/documents/{tipo_documento}")
    suspend fun getDocumentHtml(
        @Path("tipo_documento") tipo: String,
        @Query("installments") installments: String,
        @Query("amount") amount: String,
        @Query("bank_id") bankId: String
    ): Terms

    @GET("v1/legal/terms-and-conditions/general/")
    suspend fun getTerms() : Terms

    @GET("v1/legal/terms-and-conditions/credit/")
    suspend fun getCreditTerms() : Terms

    @GET("v1/legal/terms-and-conditions/assistance/")
    suspend fun getAssistanceTerms() : Terms

    @GET("v1/legal/policy/")
    suspend fun getPolicy() : Terms

    /**
     * The path is the same as getCreditTerms; only the HTTP method separates reading the terms
     * from accepting them.
     */
    @POST("v1/legal/terms-and-conditions/credit/")
    suspend fun acceptTermsCredit()

    @POST("v1/legal/terms-and-conditions/general/")
    suspend fun acceptTerms()

    @POST("v1/legal/policy/")
    suspend fun acceptPolicy()


}
