/*
 * Holds a scoring service id and a state. Both are nullable and default to null.
 */
package co.com.nornevan.network.service.profile.model

import com.squareup.moshi.Json

data class Score(
    @Json(name = "scoring_service_id") val id: String? = null,
    @Json(name = "state") val state: Int? = null,
)
