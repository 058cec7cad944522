/*
 * Holds loan details for display: the rate, capital, interest and total fields are
 * already-formatted strings, and the amount and installment fields are nullable numbers.
 */
package co.com.nornevan.loan

import co.com.nornevan.model.loan.LoanInstallment

/**
 * Every field has a default, so calling it with no arguments gives an empty instance.
 */
data class LoanDetailInformation(
    val bankName: String = "",
    val bankAccountText: String = "",
    val installmentAmount: Float? = null,
    val tna: String = "",
    val tea: String = "",
    val cftna: String = "",
    val amount: Int? = null,
    val installmentsQuantity: Int? = null,
    val installments: List<LoanInstallment> = emptyList(),
    val capital: String = "",
    val interest: String = "",
    val total: String = "",
    val tnm: String = "",
    val tnaUsury: String = ""
)
