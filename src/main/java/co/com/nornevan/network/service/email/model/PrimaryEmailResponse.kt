/*
 * Carries the new_token field returned by confirm and setAsPrimary, defaulting to null.
 */
package co.com.nornevan.network.service.email.model

import com.squareup.moshi.Json

data class PrimaryEmailResponse(
        @Json(name = "new_token") val token: String? = null
)
