/*
 * Moshi serialises bankId under the JSON key bank, beside account_type and number.
 */
package co.com.nornevan.network.service.bank.model

import com.squareup.moshi.Json

data class NewBankAccount(
    @Json(name = "bank") val bankId: Int,
    @Json(name = "account_type") val accountType: Int,
    @Json(name = "number") val number: String
)
