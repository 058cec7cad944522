/*
 * Turns loan responses from LoanNetworkProvider into app model objects and turns network failures
 * into repository exceptions. Every public suspend method makes one provider call and maps its
 * result; on a NetworkException it prints the stack trace, records it to Crashlytics, then throws
 * FieldException for a bad request, ForbiddenException when forbidden, or UnknownException
 * otherwise. Offers are flattened by getAllOptions and getOptions from maps keyed by decimal
 * strings into maps keyed by Int. Loan details pass through loanToProduct, which fills defaults
 * for missing fields and scales rates by 100, while downloaded conditions are written to local
 * storage as a PDF.
 */
package co.com.nornevan.repository.loan

import co.com.nornevan.model.bank.Bank
import co.com.nornevan.model.history.Product
import co.com.nornevan.model.history.ProductInstallment
import co.com.nornevan.model.history.ProductState
import co.com.nornevan.model.history.ProductType
import co.com.nornevan.model.loan.LoanOptions
import co.com.nornevan.model.loan.LoanProductCompliance
import co.com.nornevan.model.loan.NewLoan
import co.com.nornevan.model.profile.BankAccount
import co.com.nornevan.network.service.exceptions.NetworkException
import co.com.nornevan.network.service.loan.LoanNetworkProvider
import co.com.nornevan.network.service.loan.model.Loan
import co.com.nornevan.network.service.loan.model.LoanInstallmentOption
import co.com.nornevan.repository.exception.FieldException
import co.com.nornevan.repository.exception.ForbiddenException
import co.com.nornevan.repository.exception.UnknownException
import co.com.nornevan.repository.persistence.LocalStorageDataProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.json.JSONException
import java.io.File
import java.io.IOException

/**
 * Holds no state beyond the two injected providers and caches nothing, so repeated calls reach the
 * provider again.
 */
class LoanRepository(
    private val loanNetworkProvider: LoanNetworkProvider,
    private val localStorageDataProvider: LocalStorageDataProvider
) : LoanDataProvider {
    /**
     * Each flag is true only when an entry with that exact name is present and invalid, so a check
     * the server leaves out counts as met.
     */
    override suspend fun getCompliances(): LoanProductCompliance {
        try {
            val compliances = loanNetworkProvider.getCompliances()

            // Since && binds tighter than ||, terms is true when either the credit terms entry or
            // the policy entry is invalid.
            val productCompliance = co.com.nornevan.model.product.ProductCompliance(
                terms = compliances.any { it.name == "user_has_accepted_terms_and_conditions_credit" && !it.isValid || it.name == "user_has_accepted_policy" && !it.isValid },
                email = compliances.any { it.name == "user_has_email_confirmed" && !it.isValid },
                profile = compliances.any { it.name == "user_has_profile_complete" && !it.isValid },
                phone = compliances.any { it.name == "user_has_phone_confirmed" && !it.isValid },
                nationalId = compliances.any { it.name == "user_has_national_id_photo_approved" && !it.isValid },
                bank = compliances.any { it.name == "user_has_bank_account" && !it.isValid },
                loanActive = compliances.any { it.name == "user_has_no_active_loan" && !it.isValid },
                termsGeneral = compliances.any { it.name == "user_has_accepted_terms_and_conditions_general" && !it.isValid },
                activeMembership = compliances.any { it.name == "user_has_active_membership" && !it.isValid },
                expiredMembership = compliances.any { it.name == "user_has_no_expired_membership" && !it.isValid },
                address = compliances.any { it.name == "user_has_active_address" && !it.isValid }
            )

            // The daily and monthly loan limits are returned beside ProductCompliance rather than
            // inside it.
            val hasReachedDailyLoanLimit =
                compliances.any { it.name == "user_has_less_two_loans_day" && !it.isValid }
            val hasReachedMonthlyLoanLimit =
                compliances.any { it.name == "user_has_less_four_loans_month" && !it.isValid }

            return LoanProductCompliance(
                productCompliance = productCompliance,
                hasReachedDailyLoanLimit = hasReachedDailyLoanLimit,
                hasReachedMonthlyLoanLimit = hasReachedMonthlyLoanLimit
            )
        } catch (exception: NetworkException) {
            exception.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(exception)
            // Only NetworkException is caught here, so any other exception leaves the method
            // unchanged; for a bad request, errorAsKeyValue is destructured into the field name
            // and message given to FieldException.
            throw when {
                exception.isBadRequest() -> {
                    val (fieldName, message) = exception.errorAsKeyValue
                    FieldException(fieldName, message)
                }
                exception.isForbidden() -> ForbiddenException()
                else -> UnknownException()
            }
        }
    }

    /**
     * A null bankAccount is passed straight to fetchOffers.
     */
    override suspend fun fetchLoanOptions(bankAccount: Int?): LoanOptions {
        return try {
            val loanOffer = loanNetworkProvider.fetchOffers(bankAccount)
            // Takes the smallest key of the first map and the largest key of the last, so the
            // server's list order sets the range. Keys are decimal strings, compared by value and
            // truncated to Int, e.g. "1500.75" becomes 1500. An empty list or map gives 0.
            val minAmount =
                if (loanOffer.options.isEmpty()) 0 else loanOffer.options.first().keys
                    .minByOrNull { it.toFloat() }?.toFloat()?.toInt() ?: 0
            val maxAmount =
                if (loanOffer.options.isEmpty()) 0 else loanOffer.options.last().keys.maxByOrNull { it.toFloat() }
                    ?.toFloat()?.toInt() ?: 0
            val installments = loanOffer.availableInstallments
            // Keys in the result are amounts truncated to Int, and each maps installment counts to
            // the detail for that pair.
            val options = getAllOptions(loanOffer.options)
            LoanOptions(
                minAmount, maxAmount, loanOffer.tna, loanOffer.tea, loanOffer.tnm, loanOffer.tna_usury,
                loanOffer.accreditationDate, installments, options, loanOffer.membershipExpiryDate
            )
        } catch (exception: NetworkException) {
            exception.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(exception)

            throw when {
                exception.isBadRequest() -> {
                    val (fieldName, message) = exception.errorAsKeyValue
                    FieldException(fieldName, message)
                }
                exception.isForbidden() -> ForbiddenException()
                else -> UnknownException()
            }
        }
    }

    /**
     * Merges the per-map results in list order with putAll, so a later map wins on a shared
     * amount; for example "1000" in the first map and "1000.0" in the third both become key 1000,
     * and the third map's installments are kept.
     */
    private fun getAllOptions(loanOptions: List<Map<String, Map<String, Map<String, LoanInstallmentOption>>>>): Map<Int, Map<Int, co.com.nornevan.model.loan.LoanInstallmentOption>> {
        val options = mutableMapOf<Int, Map<Int, co.com.nornevan.model.loan.LoanInstallmentOption>>()
        loanOptions.forEach { options.putAll(getOptions(it)) }
        return options
    }

    /**
     * Reads three levels: the outer key is the amount, the middle level is read only through its
     * first value, and the inner key is the installment count.
     */
    private fun getOptions(option: Map<String, Map<String, Map<String, LoanInstallmentOption>>>): Map<Int, Map<Int, co.com.nornevan.model.loan.LoanInstallmentOption>> {
        val map = mutableMapOf<Int, Map<Int, co.com.nornevan.model.loan.LoanInstallmentOption>>()
        option.forEach { inner ->
            val amount = inner.key.toFloat().toInt()
            val loanOptionMap = mutableMapOf<Int, co.com.nornevan.model.loan.LoanInstallmentOption>()
            // The key of the middle level is never read, and if that map is empty, first() throws
            // NoSuchElementException.
            inner.value.values.first().forEach { loan ->
                val detailedFrenchInstallment = loan.value.installments.map {
                    co.com.nornevan.model.loan.LoanInstallment(
                        total = it.totalInstallment.toFloat(),
                        expirationDate = it.expirationDate,
                        number = it.installment
                    )
                }

                val opt = co.com.nornevan.model.loan.LoanInstallmentOption(
                    installments = detailedFrenchInstallment,
                    cftna = loan.value.cftna.toFloat(),
                    interest = loan.value.interest.toFloat(),
                    capital = loan.value.capital.toFloat()
                )

                // An installment count key of "12" is stored as 12, and a repeated count replaces
                // the earlier option.
                loanOptionMap[loan.key.toFloat().toInt()] = opt
            }

            map[amount] = loanOptionMap
        }
        return map
    }

    /**
     * Sends the amount as a string; the !! on bankAccountId, signature and installments throws
     * NullPointerException before any request if one is unset, and it isn't caught since it isn't
     * a NetworkException.
     */
    @Throws(IOException::class, JSONException::class)
    override suspend fun finishLoan(loan: NewLoan): Product {
        //TODO: add validations to loan before sending request
        return try {
            val backendLoan = loanNetworkProvider.finishLoan(
                loan.amount.toString(), loan.bankAccountId!!, loan.signature!!,
                loan.installments!!
            )
            // The response must carry a state and a bank account, or !! throws; missing
            // accreditation and creation dates become empty strings, and installmentSet is not
            // set.
            Product(
                id = backendLoan.id,
                state = ProductState.getFromCode(backendLoan.state!!),
                accreditationDate = backendLoan.accreditationDate ?: "",
                amount = backendLoan.amount.toFloat(),
                installments = backendLoan.installments,
                bankAccount = BankAccount(
                    id = backendLoan.bankAccount!!.id,
                    bank = Bank(name = backendLoan.bankAccount!!.bankName),
                ),
                date = backendLoan.createdAt ?: "",
                type = ProductType.Loan()
            )
        } catch (exception: NetworkException) {
            exception.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(exception)
            // Same mapping as the other methods, except each branch throws directly instead of
            // throwing the result of the when.
            when {
                exception.isBadRequest() -> {
                    val (fieldName, message) = exception.errorAsKeyValue
                    throw FieldException(
                        fieldName,
                        message
                    )
                }
                exception.isForbidden() -> {
                    throw ForbiddenException()
                }
                else -> throw UnknownException()
            }
        }
    }

    @Throws(IOException::class, JSONException::class)
    override suspend fun downloadLoanConditions(loanId: Int): File? {
        // When the provider returns null bytes, null is returned and nothing is written; otherwise
        // the file from writeFile, named with prefix "cond" and suffix ".pdf", is returned.
        return try {
            val bytes = loanNetworkProvider.downloadLoanConditions(loanId)
            bytes?.let { localStorageDataProvider.writeFile(prefix = "cond", suffix = ".pdf", bytes = it) }
        } catch (exception: NetworkException) {
            exception.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(exception)

            throw when {
                exception.isBadRequest() -> {
                    val (fieldName, message) = exception.errorAsKeyValue
                    FieldException(fieldName, message)
                }
                exception.isForbidden() -> ForbiddenException()
                else -> UnknownException()
            }
        }
    }

    /**
     * Fetches one loan by id and hands the response to loanToProduct.
     */
    override suspend fun getLoan(loanId: Int): Product {
        return try {
            val loan = loanNetworkProvider.getLoan(loanId)
            loanToProduct(loan)
        } catch (exception: NetworkException) {
            exception.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(exception)

            throw when {
                exception.isBadRequest() -> {
                    val (fieldName, message) = exception.errorAsKeyValue
                    FieldException(fieldName, message)
                }
                exception.isForbidden() -> ForbiddenException()
                else -> UnknownException()
            }
        }
    }

    /**
     * Fills defaults where the response has gaps: state code 0 when the state is null, a total of
     * 0.0 for an installment with no total, an empty list when installmentSet is null, and empty
     * strings for missing dates. Total is interest plus amount turned into a string, so interest
     * "150.5" and amount 1000 give "1150.5". Each rate is a fraction scaled to a percentage, so a
     * tna of "0.5" becomes 50.0.
     */
    private fun loanToProduct(l: Loan): Product {
        return Product(
            id = l.id,
            date = l.createdAt ?: "",
            type = ProductType.Loan(),
            state = ProductState.getFromCode(l.state ?: 0),
            amount = l.amount.toFloat(),
            installments = l.installments,
            installmentSet = l.installmentSet?.map { installment ->
                ProductInstallment(
                    installment.number,
                    state = ProductState.getFromCode(installment.state),
                    total = installment.total?.toFloat() ?: 0.0f,
                    expiration = installment.expiryDate
                )
            } ?: emptyList(),
            bankAccount = if (l.bankAccount == null) {
                // A loan without a bank account yields a Product with a null bankAccount instead
                // of throwing.
                null
            } else {
                BankAccount(
                    id = l.bankAccount!!.id,
                    bank = Bank(name = l.bankAccount!!.bankName)
                )
            },
            accreditationDate = l.accreditationDate ?: "",
            interest = l.interest,
            total = l.interest?.toFloat()?.plus(l.amount.toFloat()).toString(),
            cftna = l.cftna?.toFloat()?.times(100.0f),
            tna = l.tna?.toFloat()?.times(100.0f),
            tnm = l.tnm?.toFloat()?.times(100.0f),
            tea = l.tea?.toFloat()?.times(100.0f),
        )
    }
}
