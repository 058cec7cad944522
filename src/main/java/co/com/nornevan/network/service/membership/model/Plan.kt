/*
 * Describes a membership plan; unlike ActiveMembership, its fields are non-null and its prices are
 * integers.
 */
package co.com.nornevan.network.service.membership.model

import com.squareup.moshi.Json

data class Plan(
    @Json(name = "id") val id: Int,
    @Json(name = "code") val code: Int,
    @Json(name = "name") val name: String,
    @Json(name = "price") val price: Int,
    @Json(name = "final_price") val finalPrice: Int,
)
