/*
 * Declares suspending Retrofit endpoints to list, add, delete, confirm, resend and make primary a
 * user's email addresses; request bodies are string maps whose keys the caller supplies.
 */
package co.com.nornevan.network.service.email

import co.com.nornevan.network.service.ResponseWrapper
import co.com.nornevan.network.service.email.model.EmailAddress
import co.com.nornevan.network.service.email.model.PrimaryEmailResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

interface EmailApi {

    @GET("v1/email-addresses/email-addresses/")
    suspend fun getEmails(): ResponseWrapper<List<EmailAddress>>

    @DELETE("v1/email-addresses/email-addresses/{id}/")
    suspend fun delete(@Path("id") id: Int): Response<Unit>

    @PATCH("v1/email-addresses/email-addresses/{id}/confirm/")
    suspend fun confirm(@Path("id") id: Int, @Body pin: Map<String, String>): PrimaryEmailResponse

    /**
     * The leading slash makes Retrofit resolve this path from the host root, not under the base
     * URL's path.
     */
    @PATCH("/v1/email-addresses/email-addresses/{id}/primary/")
    suspend fun setAsPrimary(@Path("id") id: Int, @Body email: Map<String, String>): PrimaryEmailResponse

    @PATCH("v1/email-addresses/email-addresses/{id}/resend/")
    suspend fun resend(@Path("id") id: Int)

    @POST("v1/email-addresses/email-addresses/")
    suspend fun add(@Body email: Map<String, String>): EmailAddress
}
