/*
 * Declares suspend operations for banks, account types, payment methods and the user's bank
 * accounts, including adding and deleting accounts.
 */
package co.com.nornevan.repository.bank

import co.com.nornevan.model.bank.AccountState
import co.com.nornevan.model.bank.AccountType
import co.com.nornevan.model.bank.Bank
import co.com.nornevan.model.bank.PaymentMethods
import co.com.nornevan.model.profile.BankAccount

interface BankDataProvider {
    suspend fun getBanks(forceRefresh: Boolean = true): List<Bank>
    suspend fun getAccountTypes(): List<AccountType>
    suspend fun getBankAccounts(state: AccountState? = null): List<BankAccount>
    /**
     * The account number is taken as a String, so leading zeros are kept.
     */
    suspend fun addBankAccount(bankId: Int, accountType: Int, number: String): BankAccount
    suspend fun deleteAccount(id: Int)
    suspend fun getPaymentMethods(): PaymentMethods
}
