/*
 * Wraps the calls on BankApi for banks, incomes, bank accounts and payment methods behind
 * BankNetworkProvider, giving callers one error contract. Every method makes its request and, on
 * an HTTP error, a timeout, a refused connection or an unresolved host, reports the exception to
 * Crashlytics and rethrows it as one of the two app exceptions. Any other exception passes through
 * unreported and unchanged. The class holds no state beyond the api, so calls may come in any
 * order.
 */
package co.com.nornevan.network.service.bank

import co.com.nornevan.network.service.bank.model.Bank
import co.com.nornevan.network.service.bank.model.BankAccount
import co.com.nornevan.network.service.bank.model.Income
import co.com.nornevan.network.service.bank.model.NewBankAccount
import co.com.nornevan.network.service.bank.model.PaymentMethods
import co.com.nornevan.network.service.exceptions.NetworkException
import co.com.nornevan.network.service.exceptions.NetworkSocketTimeoutException
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException

/**
 * Each override repeats the same four catch branches, so a change to error mapping must be made in
 * all six methods to stay consistent.
 */
class BankService(private val api: BankApi) : BankNetworkProvider {

	override suspend fun getBanks(): List<Bank> {
		return try {
			api.getBanks()
		} catch (e: HttpException) {
			FirebaseCrashlytics.getInstance().recordException(e)
			// The code and raw error body go to the caller; the body is null when Retrofit holds
			// no response or the server sent no body, and reading it with string() consumes it.
			throw NetworkException(e.code(), e.response()?.errorBody()?.string())
		} catch (e: SocketTimeoutException) {
			FirebaseCrashlytics.getInstance().recordException(e)
			// Timeouts, refused connections and unknown hosts all become this one type, so callers
			// cannot tell them apart and see only the original message, which may be null.
			throw NetworkSocketTimeoutException(e.message)
		} catch (e: ConnectException) {
			FirebaseCrashlytics.getInstance().recordException(e)
			throw NetworkSocketTimeoutException(e.message)
		} catch (e: UnknownHostException) {
			FirebaseCrashlytics.getInstance().recordException(e)
			throw NetworkSocketTimeoutException(e.message)
		}
	}

	override suspend fun getIncomes(): List<Income> {
		return try {
			api.getIncomes()
		} catch (e: HttpException) {
			FirebaseCrashlytics.getInstance().recordException(e)
			throw NetworkException(e.code(), e.response()?.errorBody()?.string())
		} catch (e: SocketTimeoutException) {
			FirebaseCrashlytics.getInstance().recordException(e)
			throw NetworkSocketTimeoutException(e.message)
		} catch (e: ConnectException) {
			FirebaseCrashlytics.getInstance().recordException(e)
			throw NetworkSocketTimeoutException(e.message)
		} catch (e: UnknownHostException) {
			FirebaseCrashlytics.getInstance().recordException(e)
			throw NetworkSocketTimeoutException(e.message)
		}
	}

	override suspend fun getBankAccounts(state: Int?): List<BankAccount> {
		return try {
			// Only the results list of the response is returned and the rest of the wrapper is
			// dropped; a null state is passed straight to the api.
			api.getBankAccounts(state).results
		} catch (e: HttpException) {
			FirebaseCrashlytics.getInstance().recordException(e)
			throw NetworkException(e.code(), e.response()?.errorBody()?.string())
		} catch (e: SocketTimeoutException) {
			FirebaseCrashlytics.getInstance().recordException(e)
			throw NetworkSocketTimeoutException(e.message)
		} catch (e: ConnectException) {
			FirebaseCrashlytics.getInstance().recordException(e)
			throw NetworkSocketTimeoutException(e.message)
		} catch (e: UnknownHostException) {
			FirebaseCrashlytics.getInstance().recordException(e)
			throw NetworkSocketTimeoutException(e.message)
		}
	}

	/**
	 * Returns nothing on success, so a successful response of any 2xx code counts as done.
	 */
	override suspend fun delete(id: Int) {
		try {
			// A non-2xx status comes back as a response, so it is thrown to be mapped below.
			api.delete(id).let { if (!it.isSuccessful) throw HttpException(it) }
		} catch (e: HttpException) {
			FirebaseCrashlytics.getInstance().recordException(e)
			throw NetworkException(e.code(), e.response()?.errorBody()?.string())
		} catch (e: SocketTimeoutException) {
			FirebaseCrashlytics.getInstance().recordException(e)
			throw NetworkSocketTimeoutException(e.message)
		} catch (e: ConnectException) {
			FirebaseCrashlytics.getInstance().recordException(e)
			throw NetworkSocketTimeoutException(e.message)
		} catch (e: UnknownHostException) {
			FirebaseCrashlytics.getInstance().recordException(e)
			throw NetworkSocketTimeoutException(e.message)
		}
	}

	override suspend fun add(bankId: Int, accountType: Int, number: String): BankAccount {
		return try {
			// Two requests run in turn: the create call, then a fetch by the new id, so the caller
			// gets the account as the server now stores it rather than the posted fields. If the
			// fetch fails, the account already exists but this method still throws.
			api.add(NewBankAccount(bankId, accountType, number))
				.let { newlyAddedBankAccount ->
					api.getBankAccountById(newlyAddedBankAccount.id)
				}
		} catch (e: HttpException) {
			FirebaseCrashlytics.getInstance().recordException(e)
			throw NetworkException(e.code(), e.response()?.errorBody()?.string())
		} catch (e: SocketTimeoutException) {
			FirebaseCrashlytics.getInstance().recordException(e)
			throw NetworkSocketTimeoutException(e.message)
		} catch (e: ConnectException) {
			FirebaseCrashlytics.getInstance().recordException(e)
			throw NetworkSocketTimeoutException(e.message)
		} catch (e: UnknownHostException) {
			FirebaseCrashlytics.getInstance().recordException(e)
			throw NetworkSocketTimeoutException(e.message)
		}
	}

	/**
	 * Returns the PaymentMethods object exactly as the api decodes it, with no unwrapping.
	 */
	override suspend fun getPaymentMethods(): PaymentMethods {
		return try {
			api.getPaymentMethods()
		} catch (e: HttpException) {
			FirebaseCrashlytics.getInstance().recordException(e)
			throw NetworkException(e.code(), e.response()?.errorBody()?.string())
		} catch (e: SocketTimeoutException) {
			FirebaseCrashlytics.getInstance().recordException(e)
			throw NetworkSocketTimeoutException(e.message)
		} catch (e: ConnectException) {
			FirebaseCrashlytics.getInstance().recordException(e)
			throw NetworkSocketTimeoutException(e.message)
		} catch (e: UnknownHostException) {
			FirebaseCrashlytics.getInstance().recordException(e)
			throw NetworkSocketTimeoutException(e.message)
		}
	}
}
