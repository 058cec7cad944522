/*
 * Wraps the devolutions as a map from JSON object keys to Devolution entries.
 */
package co.com.nornevan.network.service.profile.model

import com.squareup.moshi.Json

data class DevolutionsResponse(
    @Json(name = "devolutions")
    val devolutions: Map<String, Devolution>
)
