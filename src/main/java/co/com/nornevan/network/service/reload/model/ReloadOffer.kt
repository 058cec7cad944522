/*
 * Moshi model of a reload offer where every field is nullable, so missing keys read as null. Rates
 * stay strings, and options nests ReloadInstallmentOptions inside maps.
 */
package co.com.nornevan.network.service.reload.model

import com.squareup.moshi.Json

data class ReloadOffer (
    @Json(name= "tna") val tna: String?,
    @Json(name= "tea") val tea: String?,
    @Json(name= "tnm") val tnm: String?,
    @Json(name= "tna_usury") val tnaUsury: String?,
    @Json(name= "membership_expiry_date") val membershipExpiryDate: String?,
    @Json(name= "available_installments") val availableInstallments: List<Int>?,
    @Json(name= "accreditation_date") val accreditationDate: String?,
    @Json(name= "options") val options: List<Map<String, ReloadInstallmentOptions>>?
)
