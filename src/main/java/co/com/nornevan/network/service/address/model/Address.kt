/*
 * Moshi model of an address that refers to its region and city by numeric id.
 */
package co.com.nornevan.network.service.address.model

import com.squareup.moshi.Json

data class Address(
    @Json(name = "id")
    val id: Int?,
    @Json(name = "region")
    val region: Int,
    @Json(name = "city")
    val city: Int,
    @Json(name = "direction")
    val direction: String,
    @Json(name = "city_name")
    val cityName: String? = null,
    @Json(name = "region_name")
    val regionName: String? = null,
    @Json(name = "region_display_name")
    val regionDisplayName: String? = null
)
