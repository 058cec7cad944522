/*
 * Describes one financing option from JSON: float capital, interest, total and cftna, plus the
 * nested Installment list that splits it per payment.
 */
package co.com.nornevan.network.service.reload.model

import com.squareup.moshi.Json

/**
 * Every field is nullable, so a null installments value gives a null list, not an empty one.
 */
data class InstallmentOption(
        @Json(name = "capital") val capital: Float?,
        @Json(name = "interest") val interest: Float?,
        @Json(name = "total") val total: Float?,
        @Json(name = "cftna") val cftna: Float?,
        @Json(name = "codigoPaquete") val codigoPaquete: String?,
        @Json(name = "descripcion") val descripcion: String?,
        @Json(name = "sku") val sku: String?,
        @Json(name = "installments") val installments: List<Installment>?
)
