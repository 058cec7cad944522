/*
 * Moshi model of a city, mapping its id, name and display_name fields.
 */
package co.com.nornevan.network.service.address.model

import com.squareup.moshi.Json

data class City(
    @Json(name = "id")
    val id: Int,
    @Json(name = "name")
    val name: String,
    @Json(name = "display_name")
    val displayName: String
)
