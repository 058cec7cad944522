/*
 * Moshi model holding the optional terms text read from the "terms" key.
 */
package co.com.nornevan.network.service.assistance.model

import com.squareup.moshi.Json

data class Terms(
    @Json(name = "terms") val terms: String? = "",
)
