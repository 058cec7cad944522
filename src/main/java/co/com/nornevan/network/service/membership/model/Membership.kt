/*
 * Wraps a single Plan under the JSON key "plan".
 */
package co.com.nornevan.network.service.membership.model

import com.squareup.moshi.Json

data class Membership(
    @Json(name = "plan") val plan: Plan
)
