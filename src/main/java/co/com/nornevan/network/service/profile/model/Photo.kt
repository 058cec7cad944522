/*
 * Models a stored photo record mapped from JSON with Moshi.
 */
package co.com.nornevan.network.service.profile.model

import com.squareup.moshi.Json

/**
 * id and type are required, and type reads the photo_type key. Both images and state may be null.
 */
data class Photo(
    @Json(name = "id") val id: Int,
    @Json(name = "image_1") val image1: String? = null,
    @Json(name = "image_2") val image2: String? = null,
    @Json(name = "photo_type") val type: Int,
    @Json(name = "state") val state: Int? = null
)
