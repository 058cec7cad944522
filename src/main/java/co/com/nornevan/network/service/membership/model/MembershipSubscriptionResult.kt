/*
 * Subscription response with plan and bank account as ids and the full plan nested under
 * "plan_data".
 */
package co.com.nornevan.network.service.membership.model

import com.squareup.moshi.Json

data class MembershipSubscriptionResult(
    @Json(name = "id") val id: Int?,
    @Json(name = "plan") val plan: Int?,
    @Json(name = "bank_account") val bankAccount: Int?,
    @Json(name = "plan_data") val planData: Plan
)
