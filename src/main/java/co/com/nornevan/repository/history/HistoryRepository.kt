/*
 * Implements the history contract by calling the loan, reload and profile network providers and
 * converting their models into app models. Each public method runs both its network call and its
 * mapping inside repoExceptionBuilder. Network failures therefore surface as repository errors,
 * while errors thrown by the mapping itself pass through unchanged. The product list comes from
 * the profile history with only summary fields filled. A product's detail is rebuilt from the loan
 * endpoint, with installments, bank account and rates. Both detail mappers turn rate fractions
 * into percentages.
 */
package co.com.nornevan.repository.history

import co.com.nornevan.model.bank.Bank
import co.com.nornevan.model.history.Product
import co.com.nornevan.model.history.ProductInstallment
import co.com.nornevan.model.history.ProductState
import co.com.nornevan.model.history.ProductType
import co.com.nornevan.model.profile.BankAccount
import co.com.nornevan.model.reload.RechargeType
import co.com.nornevan.model.reload.Reload
import co.com.nornevan.network.service.loan.LoanNetworkProvider
import co.com.nornevan.network.service.loan.model.Loan
import co.com.nornevan.network.service.profile.ProfileNetworkProvider
import co.com.nornevan.network.service.profile.model.ProductHistory
import co.com.nornevan.network.service.reload.ReloadNetworkProvider
import co.com.nornevan.network.service.reload.model.Reload as ReloadNetwork
import co.com.nornevan.repository.exception.repoExceptionBuilder

class HistoryRepository(
    private val loanNetworkProvider: LoanNetworkProvider,
    private val reloadNetworkProvider: ReloadNetworkProvider,
    private val profileNetworkProvider: ProfileNetworkProvider
) : HistoryDataProvider {

    override suspend fun getProducts(): List<Product> {
        return repoExceptionBuilder {
            profileNetworkProvider.getProductsHistory().map { productHistoryToProduct(it) }
        }
    }

    /**
     * The id is used as a loan id, and the result is always typed as a Loan product.
     */
    override suspend fun getProductDetail(id: Int): Product {
        return repoExceptionBuilder {
            val loan = loanNetworkProvider.getLoan(id)
            loanToProduct(loan)
        }
    }

    /**
     * Reload detail comes from the reload endpoint alone. Its loan data is read from the reload's
     * own loans list, with no separate loan call.
     */
    override suspend fun getReloadDetail(id: Int): Reload {
        return repoExceptionBuilder {
            val reloadNetwork = reloadNetworkProvider.getReload(id)
            mapReload(reloadNetwork)
        }
    }

    /**
     * Mixes reload fields (number, provider, recharge type, value, packet description) with fields
     * from its first loan: expiry date, installments, interest, rates and bank account.
     */
    private fun mapReload(reload: ReloadNetwork): Reload {
        // An empty loans list makes first() throw NoSuchElementException, which
        // repoExceptionBuilder does not catch. For the bank suffix below, an account number
        // "123456789" gives "6789", while a number of three or fewer characters is kept whole.
        val loan = reload.loans.first()
        // Only the last four digits of the account number are kept
        val finalAccountNumber =
            if (loan.bank_account.number.length > 3) loan.bank_account.number.substring(loan.bank_account.number.length - 4) else loan.bank_account.number

        // Rate fractions become percentages, e.g. 0.25 gives 25. tnaMoratory and tnaUsury both
        // come from tna_usury, and amount and capital both come from reload.value.
        return Reload(
                number = reload.number,
                provider = reload.provider_name,
                type = RechargeType.getFromString(reload.recharge_type),
                amount = reload.value,
                total = loan.amount + loan.interest,
                expirationDate = loan.expiry_date,
                loanId = loan.id,
                installments = loan.installments,
                capital = reload.value,
                interest = loan.interest,
                cftna = loan.cftna * 100,
                tna = loan.tna * 100,
                tnm = loan.tnm * 100,
                tea = loan.tea * 100,
                tnaMoratory = loan.tna_usury * 100,
                tnaUsury = loan.tna_usury * 100,
                bankId = loan.bank_account.id,
                bankName = loan.bank_account.name,
                bankLast4 = finalAccountNumber,
                packetDescription = reload.packet_description
        )
    }

    /**
     * Summary mapping: productId is preferred over id when present, and installments are set to 0.
     * The installment list, bank account, accreditation date, interest and rates are left empty or
     * null for the detail call to fill.
     */
    private fun productHistoryToProduct(p: ProductHistory): Product {
        return Product(
                id = p.productId ?: p.id,
                date = p.createdAt,
                type = ProductType.getFromString(p.product_type),
                state = ProductState.getFromCode(p.state),
                amount = p.amount.toFloat(),
                installments = 0,
                installmentSet = emptyList(),
                bankAccount = null,
                accreditationDate = "",
                interest = "",
                total = p.amount,
                cftna = null,
                tna = null,
                tnm = null,
                tea = null
        )
    }

    /**
     * A missing createdAt or accreditationDate becomes "", a missing state is read as code 0, and
     * an installment with no total gets 0f. Amount 100 with interest "10.5" gives total "110.5". A
     * null interest leaves total null.
     */
    private fun loanToProduct(l: Loan): Product {
        // Each rate is converted to Float before being scaled by 100f, so a tna of 0.05 yields
        // about 5.0. A missing rate stays null instead of becoming 0.
        return Product(
                id = l.id,
                date = l.createdAt ?: "",
                type = ProductType.Loan(),
                state = ProductState.getFromCode(l.state ?: 0),
                amount = l.amount.toFloat(),
                installments = l.installments,
                installmentSet = l.installmentSet?.map { ProductInstallment(it.number, ProductState.getFromCode(it.state), it.total?.toFloat() ?: 0f, it.expiryDate) } ?: emptyList(),
                bankAccount = l.bankAccount?.let {
                    // Only the account id and the bank name are copied; no other Bank properties
                    // are set here.
                    BankAccount(it.id, Bank(name = it.bankName))
                },
                accreditationDate = l.accreditationDate ?: "",
                interest = l.interest,
                total = l.interest?.let { (it.toFloat() + l.amount.toFloat()).toString() },
                cftna = l.cftna?.let { it.toFloat() * 100.0f },
                tna = l.tna?.let { it.toFloat() * 100.0f },
                tnm = l.tnm?.let { it.toFloat() * 100.0f },
                tea = l.tea?.let { it.toFloat() * 100.0f },
                tnaMoratory = l.tna_usury?.let { it.toFloat() * 100.0f },
                tnaUsury = l.tna_usury?.let { it.toFloat() * 100.0f }
        )
    }
}
