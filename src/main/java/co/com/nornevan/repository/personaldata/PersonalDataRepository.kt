/*
 * Adapts the bank and profile network providers to the personal data interface. Bank lists are
 * mapped to id-and-name models, income ranges are turned into readable Spanish descriptions, and
 * profile fields are forwarded unchanged. Every call catches NetworkException, prints it, records
 * it with Crashlytics, then throws a FieldException, ForbiddenException or UnknownException
 * instead, so callers never see the network exception.
 */
package co.com.nornevan.repository.personaldata

import co.com.nornevan.model.bank.Bank
import co.com.nornevan.model.bank.Income
import co.com.nornevan.network.service.bank.BankNetworkProvider
import co.com.nornevan.network.service.exceptions.NetworkException
import co.com.nornevan.network.service.profile.ProfileNetworkProvider
import co.com.nornevan.repository.formatMoneyWithComma
import co.com.nornevan.repository.exception.FieldException
import co.com.nornevan.repository.exception.ForbiddenException
import co.com.nornevan.repository.exception.UnknownException

import com.google.firebase.crashlytics.FirebaseCrashlytics

class PersonalDataRepository constructor(
    private val bankNetworkProvider: BankNetworkProvider,
    private val profileNetworkProvider: ProfileNetworkProvider
) : PersonalDataProvider {

    override suspend fun getBanks(forceRefresh: Boolean): List<Bank> {
        try {
            val banks = bankNetworkProvider.getBanks()
            // Each network bank keeps only its id and name.
            return banks.map { Bank(it.id, it.name) }
        } catch (e: NetworkException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            // A bad request becomes a FieldException built from the error's key and value pair,
            // forbidden becomes ForbiddenException, and any other failure becomes
            // UnknownException.
            throw when {
                e.isBadRequest() -> FieldException(e.errorAsKeyValue.first, e.errorAsKeyValue.second)
                e.isForbidden() -> ForbiddenException()
                else -> UnknownException()
            }
        }
    }

    override suspend fun getIncomes(): List<Income> {
        try {
            val incomes = bankNetworkProvider.getIncomes()
            // The size is needed to spot the last range, which gets the open-ended wording.
            val listSize = incomes.size
            return incomes.mapIndexed { index, income ->
                Income(
                    id = income.id,
                    description = when {
                        // The min of 0 test runs first. For example, ranges 0–1000, 1000–2000 and
                        // 2000–5000 give "Menos de" 1000, then 1000 "a" 2000, then "Más de" 2000,
                        // so the last max is never shown.
                        income.min == 0 -> "Menos de ${formatMoneyWithComma(income.max)}"
                        index == (listSize - 1) -> "Más de ${formatMoneyWithComma(income.min)}"
                        else -> "${formatMoneyWithComma(income.min)} a ${formatMoneyWithComma(income.max)}"
                    }
                )
            }
        } catch (e: NetworkException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            throw when {
                e.isBadRequest() -> FieldException(e.errorAsKeyValue.first, e.errorAsKeyValue.second)
                e.isForbidden() -> ForbiddenException()
                else -> UnknownException()
            }
        }
    }

    override suspend fun sendData(
        name: String,
        surname: String,
        bank: Int?,
        income: Int?,
        nationalId: String
    ) {
        try {
            // A null bank or income is passed on as null.
            profileNetworkProvider.updateUser(name, surname, bank, income, nationalId)
        } catch (e: NetworkException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            // Uses the same failure mapping as the lookups, so callers handle one set of
            // exceptions.
            throw when {
                e.isBadRequest() -> FieldException(e.errorAsKeyValue.first, e.errorAsKeyValue.second)
                e.isForbidden() -> ForbiddenException()
                else -> UnknownException()
            }
        }
    }
}
