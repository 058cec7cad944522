/*
 * Holds one installment's total, its due date as text and its position number.
 */
package co.com.nornevan.model.loan

data class LoanInstallment(
    val total: Float,
    val expirationDate: String,
    val number: Int
)
