/*
 * Moshi maps the Bancolombia payment option, which carries only an agreement string.
 */
package co.com.nornevan.network.service.bank.model

import com.squareup.moshi.Json

data class PaymentMethodBancolombia(
    @Json(name = "agreement") val agreement: String
)
