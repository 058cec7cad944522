/*
 * Pairs an option number and an installment count with an amount.
 */
package co.com.nornevan.model.loan

data class LoanOffer(
    val option: Int,
    val installments: Int,
    val amount: Float
)
