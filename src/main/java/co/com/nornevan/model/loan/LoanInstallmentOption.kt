/*
 * Groups a list of installments with their cftna, interest and capital values.
 */
package co.com.nornevan.model.loan

data class LoanInstallmentOption(
    val installments: List<LoanInstallment>,
    val cftna: Float,
    val interest: Float,
    val capital: Float,
)
