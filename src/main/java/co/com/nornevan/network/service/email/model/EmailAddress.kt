/*
 * Maps one JSON email entry: its id, address, and whether it is confirmed and primary.
 */
package co.com.nornevan.network.service.email.model

import com.squareup.moshi.Json

data class EmailAddress(
        @Json(name = "id") val id: Int,
        @Json(name = "email") val email: String,
        @Json(name = "confirmed") val confirmed: Boolean,
        @Json(name = "primary") val primary: Boolean
)
