/*
 * Moshi maps a bank's JSON id and name fields onto this record.
 */
package co.com.nornevan.network.service.bank.model

import com.squareup.moshi.Json

data class Bank(
    @Json(name = "id") val id: Int,
    @Json(name = "name") val name: String
)
