/*
 * Moshi model of a region; alternate_names arrives as one string and country as an Int.
 */
package co.com.nornevan.network.service.address.model

import com.squareup.moshi.Json

data class Region(
    @Json(name = "id")
    val id: Int,
    @Json(name = "name")
    val name: String,
    @Json(name = "alternate_names")
    val alternateNames: String,
    @Json(name = "display_name")
    val displayName: String,
    @Json(name = "country")
    val country: Int
)
