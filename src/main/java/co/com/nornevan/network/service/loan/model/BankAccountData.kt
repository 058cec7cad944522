/*
 * Bank account record that Moshi reads, with each JSON key named by @Json.
 */
package co.com.nornevan.network.service.loan.model

import com.squareup.moshi.Json

data class BankAccountData(
  @Json(name = "id")
  val id: Int,

  @Json(name = "bank_name")
  val bankName: String,

  @Json(name = "account_type")
  val type: Int,

  @Json(name = "last_4")
  val last4: String
)
