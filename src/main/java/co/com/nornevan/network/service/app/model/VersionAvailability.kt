/*
 * Moshi model holding the boolean read from the JSON "available" key.
 */
package co.com.nornevan.network.service.app.model

import com.squareup.moshi.Json

data class VersionAvailability(
    @Json(name = "available") val available: Boolean
)
