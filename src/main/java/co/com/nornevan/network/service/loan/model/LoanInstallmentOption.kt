/*
 * Models one repayment option as Moshi reads it from JSON: a list of LoanInstallment rows plus the
 * option's totals, all given as strings.
 */
package co.com.nornevan.network.service.loan.model

import com.squareup.moshi.Json

/**
 * Only tna_usury is nullable and defaults to null, so it may be absent or null in the JSON.
 */
data class LoanInstallmentOption(
    @Json(name = "installments")
    val installments: List<LoanInstallment>,
    @Json(name = "capital")
    val capital: String,
    @Json(name = "interest")
    val interest: String,
    @Json(name = "tech_expenses")
    val techExpenses: String,
    @Json(name = "admin_expenses")
    val adminExpenses: String,
    @Json(name = "tech_discount")
    val techDiscount: String,
    @Json(name = "admin_discount")
    val adminDiscount: String,
    @Json(name = "total")
    val total: String,
    @Json(name = "cftna")
    val cftna: String,
    @Json(name = "tna_usury")
    val tna_usury: String? = null,
)
