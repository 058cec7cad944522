/*
 * Holds one installment row decoded from JSON by Moshi; every field is nullable.
 */
package co.com.nornevan.network.service.reload.model

import com.squareup.moshi.Json

/**
 * Money amounts here arrive as strings, unlike the floats in InstallmentOption.
 */
data class Installment(@Json(name = "installment") val installment: Int?,
                            @Json(name = "interest") val interest: String?,
                            @Json(name = "capital") val capital: String?,
                            @Json(name = "expiration") val expiration: String?,
                            @Json(name = "total_installment") val total_installment: String?)
