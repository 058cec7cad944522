package co.com.nornevan.network.service.loan.model

import com.squareup.moshi.Json

/**
 * [Loan] representation for all the requests
 */
data class Loan (
  @Json(name = "id")
  val id: Int? = null,

  @Json(name = "created_at")
  val createdAt: String? = null,

  @Json(name = "state")
  val state: Int? = null,

  @Json(name = "amount")
  val amount: String,

  @Json(name = "installments")
  val installments: Int,

  @Json(name = "installment_set")
  val installmentSet: List<Installment>? = null,

  @Json(name = "bank_account")
  val bankAccountId: Int?,

  @Json(name = "bank_account_data")
  val bankAccount: BankAccountData? = null,

  @Json(name = "accreditation_date")
  val accreditationDate: String? = null,

  @Json(name = "signature")
  val signature: String? = null,

  @Json(name = "interest")
  val interest: String? = null,

  @Json(name = "tech_expenses")
  val techExpenses: String? = null,

  @Json(name = "admin_expenses")
  val adminExpenses: String? = null,

  @Json(name = "tech_discount")
  val techDiscount: String? = null,

  @Json(name = "admin_discount")
  val adminDiscount: String? = null,

  @Json(name = "tna")
  val tna: String? = null,

  @Json(name = "cftna")
  val cftna: String? = null,

  @Json(name = "tea")
  val tea: String? = null,

  @Json(name = "tnm")
  val tnm: String? = null,

  @Json(name = "tna_usury")
  val tna_usury: String? = null
)
