/*
 * Declares loan operations using plain values. finishLoan takes a loan's fields separately rather
 * than a Loan body, and downloadLoanConditions yields bytes, or null, rather than a streamed
 * response.
 */
package co.com.nornevan.network.service.loan

import co.com.nornevan.network.service.loan.model.Loan
import co.com.nornevan.network.service.loan.model.LoanOffer
import co.com.nornevan.network.service.loan.model.ProductCompliance
import java.io.IOException

interface LoanNetworkProvider {

    @Throws(IOException::class)
    suspend fun fetchOffers(bankAccountId: Int? = null): LoanOffer

    @Throws(IOException::class)
    suspend fun getCompliances(): List<ProductCompliance>

    @Throws(IOException::class)
    suspend fun finishLoan(amount: String, bankAccountId: Int, signature: String, installments: Int): Loan

    @Throws(IOException::class)
    suspend fun getLoan(id: Int): Loan

    @Throws(IOException::class)
    suspend fun downloadLoanConditions(loanId: Int): ByteArray?

}
