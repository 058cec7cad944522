/*
 * Bank account summary with a nullable id, bank name, type code and last4.
 */
package co.com.nornevan.model.bank

data class BankAccountData(
    val id: Int?,
    val bankName: String?,
    val type: Int?,
    val last4: String?
)
