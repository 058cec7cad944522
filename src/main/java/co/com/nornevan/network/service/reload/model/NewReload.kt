/*
 * Request body for creating a reload; Moshi writes each property under the snake_case key named in
 * its @Json annotation.
 */
package co.com.nornevan.network.service.reload.model

import com.squareup.moshi.Json

/**
 * Callers must pass provider, value, number, recharge_type, bank_account, signature and
 * packet_code, which has no default even though it is nullable; category_code and sku default to
 * null, and funding_method defaults to 0.
 */
data class NewReload(@Json(name = "provider") val provider: Int,
                          @Json(name = "category_code") val category_code: String? = null,
                          @Json(name = "packet_code") val packet_code: String?,
                          @Json(name = "value") val value: String,
                          @Json(name = "number") val number: String,
                          @Json(name = "recharge_type") val recharge_type: String,
                          @Json(name = "funding_method") val funding_method: Int? = 0,
                          @Json(name = "bank_account") val bank_account: Int,
                          @Json(name = "signature") val signature: String,
                          @Json(name = "sku") val sku: String? = null)
