/*
 * Moshi maps transfer payment details: name, bank, nit and account, all non-null strings.
 */
package co.com.nornevan.network.service.bank.model

import com.squareup.moshi.Json

data class PaymentMethodTransfer(
    @Json(name = "name") val name: String,
    @Json(name = "bank") val bank: String,
    @Json(name = "nit") val nit: String,
    @Json(name = "account") val account: String
)
