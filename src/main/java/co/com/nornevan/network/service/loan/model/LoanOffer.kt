/*
 * Holds one loan offer parsed by Moshi, with each @Json annotation mapping a snake_case key onto a
 * Kotlin property; every rate, step and date field arrives as a String, not a number.
 */
package co.com.nornevan.network.service.loan.model

import com.squareup.moshi.Json

/**
 * Only membershipExpiryDate is nullable; options wraps three levels of string-keyed maps in a list
 * before reaching each LoanInstallmentOption.
 */
data class LoanOffer(
    @Json(name = "tna")
    val tna: String,
    @Json(name = "tea")
    val tea: String,
    @Json(name = "tnm")
    val tnm: String,
    @Json(name = "tna_usury")
    val tna_usury: String,
    @Json(name = "step_1")
    val step1: String,
    @Json(name = "step_2")
    val step2: String,
    @Json(name = "step_limit")
    val stepLimit: String,
    @Json(name = "accreditation_date")
    val accreditationDate: String,
    @Json(name = "available_installments")
    val availableInstallments: List<Int>,
    @Json(name = "options")
    val options: List<Map<String, Map<String, Map<String, LoanInstallmentOption>>>>,
    @Json(name = "membership_expiry_date")
    val membershipExpiryDate: String?
)
