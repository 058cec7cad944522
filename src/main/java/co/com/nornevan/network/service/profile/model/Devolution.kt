/*
 * Holds a devolution's total, kept as text, with its list of installments.
 */
package co.com.nornevan.network.service.profile.model

import com.squareup.moshi.Json

data class Devolution(
    @Json(name = "total")
    val total: String,

    @Json(name = "installments")
    val installments: List<DevolutionInstallment>
)
