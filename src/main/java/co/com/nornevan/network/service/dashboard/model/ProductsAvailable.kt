/*
 * Flags which products are offered, each false unless the response sets it.
 */
package co.com.nornevan.network.service.dashboard.model

import com.squareup.moshi.Json

data class ProductsAvailable(
    @Json(name = "loans") val loans: Boolean = false,
    @Json(name = "recharges") val reloads: Boolean = false
)
