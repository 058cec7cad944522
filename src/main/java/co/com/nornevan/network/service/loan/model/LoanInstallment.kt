/*
 * Models one installment of a loan schedule, which Moshi reads from JSON by the snake_case keys
 * named in each @Json annotation.
 */
package co.com.nornevan.network.service.loan.model

import com.squareup.moshi.Json

/**
 * Amounts and the expiration date stay strings, and only installment is numeric.
 */
data class LoanInstallment(
    @Json(name = "installment")
    val installment: Int,
    @Json(name = "interest")
    val interest: String,
    @Json(name = "capital")
    val capital: String,
    @Json(name = "tech_expenses")
    val techExpenses: String,
    @Json(name = "admin_expenses")
    val adminExpenses: String,
    @Json(name = "tech_discount")
    val techDiscount: String,
    @Json(name = "admin_discount")
    val adminDiscount: String,
    @Json(name = "expiration")
    val expirationDate: String,
    @Json(name = "total_installment")
    val totalInstallment: String
)
