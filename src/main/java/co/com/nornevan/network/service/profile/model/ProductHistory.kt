/*
 * Models one entry in a product history list mapped from JSON with Moshi.
 */
package co.com.nornevan.network.service.profile.model

import com.squareup.moshi.Json

/**
 * id and productId default to null. product_type, state, amount and createdAt must be given, and
 * amount is kept as text rather than a number.
 */
data class ProductHistory(
    @Json(name = "id") val id: Int? = null,
    @Json(name = "product_id") val productId: Int? = null,
    @Json(name = "product_type") val product_type: String,
    @Json(name = "state") val state: Int,
    @Json(name = "amount") val amount: String,
    @Json(name = "created_at") val createdAt: String,
)
