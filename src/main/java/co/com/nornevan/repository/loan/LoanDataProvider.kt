package co.com.nornevan.repository.loan

import co.com.nornevan.model.history.Product
import co.com.nornevan.model.loan.LoanOptions
import co.com.nornevan.model.loan.LoanProductCompliance
import co.com.nornevan.model.loan.NewLoan

import org.json.JSONException

import java.io.File
import java.io.IOException

/**
 * Suspend functions in this interface should be called from a coroutine.
 */
interface LoanDataProvider {

    /**
     * Fetches the products that the user can loan
     * @param bankAccount is not needed
     * @return a [LoanOptions] instance
     */
    suspend fun fetchLoanOptions(bankAccount: Int? = null): LoanOptions

    /**
     * Obtains the compliances to sign.
     */
    suspend fun getCompliances(): LoanProductCompliance


    suspend fun getLoan(loanId: Int): Product

    @Throws(IOException::class, JSONException::class)
    suspend fun downloadLoanConditions(loanId: Int): File?

    /**
     * Confirms a loan.
     */
    @Throws(IOException::class, JSONException::class)
    suspend fun finishLoan(loan: NewLoan): Product
}
