/*
 * Serializable payment method that carries only an agreement string.
 */
package co.com.nornevan.model.bank

import java.io.Serializable

data class PaymentMethodBancolombia(
    val agreement: String
): Serializable
