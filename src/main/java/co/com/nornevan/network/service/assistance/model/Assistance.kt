/*
 * Moshi model for one assistance entry, with each property bound to the JSON key of the same name.
 * name, is_active and amount_per_membership are non-null, and description and limit default to
 * null.
 */
package co.com.nornevan.network.service.assistance.model

import com.squareup.moshi.Json

data class Assistance(
    @Json(name = "name") val name: String,
    @Json(name = "icon") val icon: String?,
    @Json(name = "is_active") val is_active: Boolean,
    @Json(name = "description") val description: String? = null,
    @Json(name = "limit") val limit: String? = null,
    @Json(name = "amount_per_membership") val amount_per_membership: Int,
    @Json(name = "phone") val phone: String?
)
