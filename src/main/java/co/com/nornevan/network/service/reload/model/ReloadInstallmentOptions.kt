/*
 * Holds the installment_options object as a nullable string-keyed map.
 */
package co.com.nornevan.network.service.reload.model

import com.squareup.moshi.Json

data class ReloadInstallmentOptions (
    @Json(name= "installment_options") val installmentOptions: Map<String, InstallmentOption>?
)
