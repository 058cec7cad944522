/*
 * Moshi maps reload provider JSON onto this model by the annotated snake_case keys.
 */
package co.com.nornevan.network.service.reload.model

import com.squareup.moshi.Json

/**
 * Only isActive is non-nullable; every other field may be null.
 */
data class ReloadProvider(
    @Json(name = "id")
    val id: Int?,
    @Json(name = "name")
    val name: String?,
    @Json(name = "reload_code")
    val reloadCode: Int?,
    @Json(name = "packet_code")
    val packetCode: Int?,
    @Json(name = "logo")
    val logo: String?,
    @Json(name = "is_active")
    val isActive: Boolean,
)
