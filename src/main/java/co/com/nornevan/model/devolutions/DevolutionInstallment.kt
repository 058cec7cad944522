/*
 * One serializable installment that ties a product id and type to an amount, sequence number,
 * state, and dates kept as plain strings.
 */
package co.com.nornevan.model.devolutions

import co.com.nornevan.model.history.ProductState
import co.com.nornevan.model.history.ProductType
import java.io.Serializable

data class DevolutionInstallment(
    val productId: Int,
    val productType: ProductType,
    val amount: Float,
    val number: Int,
    val accreditationDate: String,
    val state: ProductState,
    val delay_payment_date: String
): Serializable
