/*
 * Models the current membership as read from JSON; every field is nullable, and prices and dates
 * stay unparsed strings.
 */
package co.com.nornevan.network.service.membership.model

import co.com.nornevan.network.service.loan.model.BankAccountData

import com.squareup.moshi.Json

class ActiveMembership(
    @Json(name = "id") val id: Int?,
    @Json(name = "bank_account_data") val bankAccountData: BankAccountData?,
    @Json(name = "fixed_price") val fixedPrice: String?,
    @Json(name = "next_expiry_date") val nextExpiryDate: String?,
    @Json(name = "date_from") val dateFrom: String?,
    @Json(name = "final_price") val finalPrice: String?
)
