/*
 * Moshi maps the Baloto payment details: a citirecaudo string and an account.
 */
package co.com.nornevan.network.service.bank.model

import com.squareup.moshi.Json

data class PaymentMethodBaloto(
    @Json(name = "citirecaudo") val citirecaudo: String,
    @Json(name = "account") val account: String
)
