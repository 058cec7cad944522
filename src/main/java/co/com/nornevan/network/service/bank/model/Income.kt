/*
 * Moshi maps an income range: an id plus amount_min and amount_max bounds.
 */
package co.com.nornevan.network.service.bank.model

import com.squareup.moshi.Json

data class Income(
    @Json(name = "id") val id: Int,
    @Json(name = "amount_min") val min: Int,
    @Json(name = "amount_max") val max: Int
)
