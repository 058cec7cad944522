/*
 * Declares the Retrofit endpoints for phone numbers: list, add, confirm with a PIN, mark as
 * primary, resend the PIN and delete, with paths relative to the base URL.
 */
package co.com.nornevan.network.service.phone

import co.com.nornevan.network.service.ResponseWrapper
import co.com.nornevan.network.service.phone.model.ConfirmPhone
import co.com.nornevan.network.service.phone.model.PhoneNumber

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

interface PhoneApi {
    @GET("v1/phone-numbers/phone-numbers/")
    suspend fun getPhones(): ResponseWrapper<List<PhoneNumber>>

    @POST("v1/phone-numbers/phone-numbers/")
    suspend fun addPhone(@Body phone: Map<String, String>): PhoneNumber

    /**
     * Returns Unit, so the response body is ignored, and a non-2xx status raises HttpException.
     */
    @PATCH("v1/phone-numbers/phone-numbers/{id}/confirm/")
    suspend fun confirm(@Path("id") id: Int, @Body phone: ConfirmPhone)

    @PATCH("v1/phone-numbers/phone-numbers/{id}/primary/")
    suspend fun setAsPrimary(@Path("id") id: Int): PhoneNumber

    @PATCH("v1/phone-numbers/phone-numbers/{id}/resend/")
    suspend fun resendPin(@Path("id") id: Int): PhoneNumber

    /**
     * Returns Response, so an error status does not throw and callers must check isSuccessful.
     */
    @DELETE("v1/phone-numbers/phone-numbers/{id}/")
    suspend fun delete(@Path("id") id: Int): Response<Unit>
}
