/*
 * Defines the bank operations callers use, returning plain lists and models instead of
 * ResponseWrapper or Response objects.
 */
package co.com.nornevan.network.service.bank

import co.com.nornevan.network.service.bank.model.Bank
import co.com.nornevan.network.service.bank.model.BankAccount
import co.com.nornevan.network.service.bank.model.Income
import co.com.nornevan.network.service.bank.model.PaymentMethods
import java.io.IOException

interface BankNetworkProvider {
    @Throws(IOException::class)
    suspend fun getBanks(): List<Bank>

    @Throws(IOException::class)
    suspend fun getIncomes(): List<Income>

    /**
     * Implementations inherit the null default, because Kotlin forbids an override from
     * redeclaring it.
     */
    @Throws(IOException::class)
    suspend fun getBankAccounts(state: Int? = null): List<BankAccount>

    /**
     * Takes flat arguments instead of a NewBankAccount and returns a BankAccount.
     */
    @Throws(IOException::class)
    suspend fun add(bankId: Int, accountType: Int, number: String): BankAccount

    @Throws(IOException::class)
    suspend fun delete(id: Int)

    @Throws(IOException::class)
    suspend fun getPaymentMethods(): PaymentMethods
}
