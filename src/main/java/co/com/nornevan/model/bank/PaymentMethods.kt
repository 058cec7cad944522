/*
 * Bundles the three payment options into one serializable value.
 */
package co.com.nornevan.model.bank

import java.io.Serializable

data class PaymentMethods(
        val transfer: PaymentMethodTransfer,
        val baloto: PaymentMethodBaloto,
        val bancolombia: PaymentMethodBancolombia
): Serializable
