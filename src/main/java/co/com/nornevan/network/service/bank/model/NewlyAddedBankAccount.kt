/*
 * Moshi maps an added account's id and account_type; number and state default to null when absent.
 */
package co.com.nornevan.network.service.bank.model

import com.squareup.moshi.Json

data class NewlyAddedBankAccount(
    @Json(name = "id") val id: Int,
    @Json(name = "account_type") val accountType: Int,
    @Json(name = "number") val number: String? = null,
    @Json(name = "state") val state: Int? = null
)
