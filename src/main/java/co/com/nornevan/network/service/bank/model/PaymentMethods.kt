/*
 * Moshi maps one JSON object whose transfer, baloto and bancolombia keys each nest a
 * payment-details object.
 */
package co.com.nornevan.network.service.bank.model

import com.squareup.moshi.Json

data class PaymentMethods(
    @Json(name = "transfer") val transfer: PaymentMethodTransfer,
    @Json(name = "baloto") val baloto: PaymentMethodBaloto,
    @Json(name = "bancolombia") val bancolombia: PaymentMethodBancolombia
)
