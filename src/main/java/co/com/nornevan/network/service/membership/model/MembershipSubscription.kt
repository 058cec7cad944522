/*
 * Request body for subscribing: a bank account id and a signature string.
 */
package co.com.nornevan.network.service.membership.model

import com.squareup.moshi.Json

data class MembershipSubscription(
    @Json(name = "bank_account") val bank_account_id: Int?,
    @Json(name = "signature") val signature: String?
)
