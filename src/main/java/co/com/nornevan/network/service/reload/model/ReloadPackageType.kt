/*
 * Moshi maps the JSON keys category_code and description onto this nullable reload package model.
 */
package co.com.nornevan.network.service.reload.model

import com.squareup.moshi.Json

data class ReloadPackageType(
    @Json(name = "category_code")
    val categoryCode: String?,
    @Json(name = "description")
    val description: String?,
)
