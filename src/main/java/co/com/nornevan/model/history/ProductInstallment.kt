/*
 * Describes one installment of a product: its number, state, total and expiration date text.
 */
package co.com.nornevan.model.history

import java.io.Serializable

data class ProductInstallment(val number: Int,
                              val state: ProductState,
                              val total: Float,
                              val expiration: String) : Serializable
