/*
 * Moshi maps a bank account that nests its Bank object; number and state may be absent and then
 * default to null.
 */
package co.com.nornevan.network.service.bank.model

import com.squareup.moshi.Json

data class BankAccount(
    @Json(name = "id") val id: Int,
    @Json(name = "bank") val bank: Bank,
    @Json(name = "account_type") val accountType: Int,
    @Json(name = "number") val number: String? = null,
    @Json(name = "state") val state: Int? = null,
    @Json(name = "last_4") val last4: String
)
