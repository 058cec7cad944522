/*
 * Declares the Retrofit endpoints for banks, incomes, the user's bank accounts and payment
 * methods. Payment methods sit under the movements path rather than the banks path.
 */
package co.com.nornevan.network.service.bank

import co.com.nornevan.network.service.ResponseWrapper
import co.com.nornevan.network.service.bank.model.Bank
import co.com.nornevan.network.service.bank.model.BankAccount
import co.com.nornevan.network.service.bank.model.Income
import co.com.nornevan.network.service.bank.model.NewBankAccount
import co.com.nornevan.network.service.bank.model.NewlyAddedBankAccount
import co.com.nornevan.network.service.bank.model.PaymentMethods
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface BankApi {
    @GET("v1/banks/banks/")
    suspend fun getBanks(): List<Bank>

    @GET("v1/banks/incomes/")
    suspend fun getIncomes(): List<Income>

    /**
     * Retrofit leaves a null state out of the query string, and the list arrives inside a
     * ResponseWrapper.
     */
    @GET("v1/banks/accounts/")
    suspend fun getBankAccounts(@Query("state") state: Int? = null): ResponseWrapper<List<BankAccount>>

    @GET("v1/banks/accounts/{id}/")
    suspend fun getBankAccountById(@Path("id") id: Int): BankAccount

    /**
     * The reply is a NewlyAddedBankAccount, a separate type from BankAccount.
     */
    @POST("v1/banks/accounts/")
    suspend fun add(@Body newBank: NewBankAccount): NewlyAddedBankAccount

    /**
     * Because this returns Response<Unit>, HTTP errors do not throw here; callers must check
     * isSuccessful themselves.
     */
    @DELETE("v1/banks/accounts/{id}/")
    suspend fun delete(@Path("id") id: Int): Response<Unit>

    @GET("v1/movements/payment-methods/")
    suspend fun getPaymentMethods(): PaymentMethods
}
