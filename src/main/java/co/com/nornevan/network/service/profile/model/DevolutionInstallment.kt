package co.com.nornevan.network.service.profile.model

import com.squareup.moshi.Json

/**
 * Moshi model of one installment, with its product, amount, dates, bank details and a numeric
 * state. The dates and the total stay as raw strings, and the amount is a Float, so any parsing or
 * rounding happens elsewhere.
 */
data class DevolutionInstallment(
    @Json(name = "product_id")
    val productId: Int,

    @Json(name = "product_type")
    val productType: String,

    @Json(name = "amount")
    val amount: Float,

    @Json(name = "number")
    val number: Int,

    @Json(name = "accreditation_date")
    val accreditationDate: String,

    @Json(name = "state")
    val state: Int,

    @Json(name = "bank_name")
    val bankName: String,

    @Json(name = "bank_id")
    val bankId: Int,

    @Json(name = "last_4")
    val bankLast4: String,

    @Json(name = "delay_payment_date")
    val delayPaymentDate: String
)  {
    // State 12 marks an installment past its due date
    val isOverdue: Boolean
        get() = state == 12
}
