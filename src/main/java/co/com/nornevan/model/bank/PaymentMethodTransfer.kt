/*
 * Holds bank transfer details as an immutable, serializable value.
 */
package co.com.nornevan.model.bank

import java.io.Serializable

data class PaymentMethodTransfer(
        val name: String,
        val bank: String,
        val nit: String,
        val account: String
) : Serializable
