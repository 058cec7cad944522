/*
 * Installment record that Moshi reads from JSON: amounts and dates stay strings as sent, while id,
 * number and state are integers.
 */
package co.com.nornevan.network.service.loan.model

import com.squareup.moshi.Json

/**
 * Not a data class, so instances compare by reference; total defaults to an empty string.
 */
class Installment(

  @Json(name = "id")
  val id: Int,

  @Json(name = "number")
  val number: Int,

  @Json(name = "state")
  val state: Int,

  @Json(name = "capital")
  val capital: String,

  @Json(name = "interest")
  val interest: String,

  @Json(name = "tech_expenses")
  val techExpenses: String,

  @Json(name = "tech_discount")
  val techDiscount: String,

  @Json(name = "admin_expenses")
  val adminExpenses: String,

  @Json(name = "admin_discount")
  val adminDiscount: String,

  @Json(name = "expiry_date")
  val expiryDate: String,

  @Json(name = "modified_at")
  val modifiedAt: String,

  @Json(name = "total_installment")
  val total: String? = ""
)
