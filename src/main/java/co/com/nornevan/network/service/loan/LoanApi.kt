/*
 * Retrofit endpoints for loan offers, compliances, creating and reading loans, and downloading a
 * loan's conditions file.
 */
package co.com.nornevan.network.service.loan

import co.com.nornevan.network.service.loan.model.Loan
import co.com.nornevan.network.service.loan.model.LoanOffer
import co.com.nornevan.network.service.loan.model.ProductCompliance
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

interface LoanApi {

    @POST("v1/loans/loans/")
    suspend fun finishLoan(@Body loan : Loan): Loan

    /**
     * bank_account defaults to null. Retrofit leaves out a null query parameter, so the request is
     * then sent without that filter.
     */
    @GET("v1/offers/loans")
    suspend fun getOffers(@Query("bank_account") bankAccountId: Int? = null): LoanOffer

    @GET("v1/loans/compliances")
    suspend fun getCompliances(): List<ProductCompliance>

    @GET("v1/loans/loans/{id}/")
    suspend fun getLoan(@Path("id") id: Int): Loan

    @Streaming
    @GET("v1/loans/loans/{id}/conditions/")
    suspend fun downloadLoanConditions(@Path("id") loanId: Int): Response<ResponseBody>

}
