/*
 * Turns bank and payment data from BankNetworkProvider into app model objects, and turns network
 * failures into repository exceptions. Each method that calls the network uses the same catch: it
 * prints the NetworkException, records it to Crashlytics, and rethrows it. A bad request becomes a
 * FieldException built from the error's key and value, a forbidden response becomes
 * ForbiddenException, and anything else becomes UnknownException. Only the bank list is cached on
 * the instance; accounts and payment methods are fetched on every call.
 */
package co.com.nornevan.repository.bank

import co.com.nornevan.model.bank.AccountState
import co.com.nornevan.model.bank.AccountType
import co.com.nornevan.model.bank.Bank
import co.com.nornevan.model.bank.PaymentMethodBaloto
import co.com.nornevan.model.bank.PaymentMethodBancolombia
import co.com.nornevan.model.bank.PaymentMethodTransfer
import co.com.nornevan.model.bank.PaymentMethods
import co.com.nornevan.model.profile.BankAccount
import co.com.nornevan.network.service.bank.BankNetworkProvider
import co.com.nornevan.network.service.exceptions.NetworkException
import co.com.nornevan.repository.exception.FieldException
import co.com.nornevan.repository.exception.ForbiddenException
import co.com.nornevan.repository.exception.UnknownException
import com.google.firebase.crashlytics.FirebaseCrashlytics

class BankRepository(private val bankNetworkProvider: BankNetworkProvider) : BankDataProvider {

    /**
     * Stays null until the first getBanks call succeeds. A failed fetch keeps the previous list,
     * because the assignment only runs after the network call returns.
     */
    private var cachedBanks: List<Bank>? = null

    override suspend fun getBanks(forceRefresh: Boolean): List<Bank> {
        return try {
            // The network is called on first use or when forceRefresh is true. For example,
            // getBanks(false) twice makes one request, and getBanks(true) always makes a new one.
            if (cachedBanks == null || forceRefresh) {
                val networkBanks = bankNetworkProvider.getBanks()
                cachedBanks = networkBanks.map { Bank(it.id, it.name) }
            }
            // On this path the cache was either already non-null or was just assigned, so the
            // non-null assertion holds.
            cachedBanks!!
        } catch (e: NetworkException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            when {
                // getErrorAsKeyValue yields a pair; its first and second values become the field
                // and message of the FieldException.
                e.isBadRequest() -> throw e.getErrorAsKeyValue().let {
                    FieldException(
                        it.first,
                        it.second
                    )
                }
                e.isForbidden() -> throw ForbiddenException()
                else -> throw UnknownException()
            }
        }
    }

    override suspend fun getBankAccounts(state: AccountState?): List<BankAccount> {
        return try {
            // A null state sends null to the provider; otherwise the state's intValue is sent.
            val networkAccounts = bankNetworkProvider.getBankAccounts(state?.intValue)
            networkAccounts.map { mapModel(it) }
        } catch (e: NetworkException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            when {
                e.isBadRequest() -> throw e.getErrorAsKeyValue().let {
                    FieldException(
                        it.first,
                        it.second
                    )
                }
                e.isForbidden() -> throw ForbiddenException()
                else -> throw UnknownException()
            }
        }
    }

    override suspend fun addBankAccount(bankId: Int, accountType: Int, number: String): BankAccount {

        return try {
            val networkAccount = bankNetworkProvider.add(bankId, accountType, number)
            mapModel(networkAccount)
        } catch (e: NetworkException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            when {
                e.isBadRequest() -> throw e.getErrorAsKeyValue().let {
                    FieldException(
                        it.first,
                        it.second
                    )
                }
                e.isForbidden() -> throw ForbiddenException()
                else -> throw UnknownException()
            }
        }
    }

    /**
     * Builds the app BankAccount from the network model, nesting a Bank from the embedded id and
     * name. The state must be non-null: a null state throws NullPointerException, which is not a
     * NetworkException, so callers' catch blocks do not convert it.
     */
    private fun mapModel(networkBank: co.com.nornevan.network.service.bank.model.BankAccount) =
        BankAccount(
            networkBank.id,
            Bank(
                networkBank.bank.id,
                networkBank.bank.name
            ),
            networkBank.last4,
            AccountType.getFromValue(networkBank.accountType),
            AccountState.getFromValue(networkBank.state!!)
        )

    /**
     * Returns nothing on success and does not touch cachedBanks, since only banks are cached, not
     * accounts.
     */
    override suspend fun deleteAccount(id: Int) {
        try {
            bankNetworkProvider.delete(id)
        } catch (e: NetworkException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            when {
                e.isBadRequest() -> throw e.getErrorAsKeyValue().let {
                    FieldException(
                        it.first,
                        it.second
                    )
                }
                e.isForbidden() -> throw ForbiddenException()
                else -> throw UnknownException()
            }
        }
    }

    /**
     * Built locally with no network call, so this never goes through the exception mapping.
     */
    override suspend fun getAccountTypes(): List<AccountType> =
        listOf(AccountType.Savings(), AccountType.Current())

    override suspend fun getPaymentMethods(): PaymentMethods {
        return try {
            val methods = bankNetworkProvider.getPaymentMethods()

            // Copies the three nested groups field by field: transfer, baloto and bancolombia.
            PaymentMethods(
                PaymentMethodTransfer(
                    methods.transfer.name,
                    methods.transfer.bank,
                    methods.transfer.nit,
                    methods.transfer.account
                ),
                PaymentMethodBaloto(
                    methods.baloto.citirecaudo,
                    methods.baloto.account
                ),
                PaymentMethodBancolombia(
                    methods.bancolombia.agreement
                )
            )
        } catch (e: NetworkException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            when {
                e.isBadRequest() -> throw e.getErrorAsKeyValue().let {
                    FieldException(
                        it.first,
                        it.second
                    )
                }
                e.isForbidden() -> throw ForbiddenException()
                else -> throw UnknownException()
            }
        }
    }
}
