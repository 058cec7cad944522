/*
 * All fields are nullable and default to null, so any subset may be set.
 */
package co.com.nornevan.model.loan

data class NewLoan(
    val bankAccountId: Int? = null,
    val amount: Int? = null,
    val installments: Int? = null,
    val signature: String? = null
)
