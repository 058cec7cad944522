/*
 * Models the dashboard JSON body, with Moshi mapping each property through its Json name. With a
 * Kotlin-aware adapter, properties that have defaults take those values when their key is absent.
 */
package co.com.nornevan.network.service.dashboard.model

import com.squareup.moshi.Json

/**
 * Amounts and national ID state arrive as strings, the phone and email state keys are read as
 * Booleans, and only hasActiveLoan and nextExpiryDate may be null.
 */
data class DashboardInformation(
    @Json(name = "overdue_amount") val overdueAmount: String,
    @Json(name = "credit_line_amount") val creditLineAmount: String,
    @Json(name = "national_id_state") val nationalIdState: String,
    @Json(name = "phone_number_state") val phoneIsValid: Boolean,
    @Json(name = "email_address_state") val emailIsValid: Boolean,
    @Json(name = "has_active_loan") val hasActiveLoan: Boolean?,
    @Json(name = "next_expiry_date") val nextExpiryDate: String?,
    @Json(name = "products_available") val productsAvailable: ProductsAvailable = ProductsAvailable(),
    @Json(name = "has_devolutions") val hasDevolutions: Boolean = false,
    @Json(name = "score_approved") val scoreIsApproved: Boolean = false,
    @Json(name = "has_active_membership") val hasMembership: Boolean = false,
    @Json(name = "has_active_address") val hasActiveAddress: Boolean = false,
)
