/*
 * Serializable payment method holding two strings, citirecaudo and account.
 */
package co.com.nornevan.model.bank

import java.io.Serializable

data class PaymentMethodBaloto(
    val citirecaudo: String,
    val account: String
): Serializable
