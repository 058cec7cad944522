/*
 * Reload reply from JSON, whose state string drives the isSuccess and isError checks.
 */
package co.com.nornevan.network.service.reload.model

import com.squareup.moshi.Json

/**
 * A missing state becomes "error"; a null state, or any value besides "ok" and "error", leaves
 * both flags false.
 */
data class NewReloadResponse(
        @Json(name = "id") val id: String? = null,
        @Json(name = "state") val state: String? = "error",
        @Json(name = "msg") val msg: String? = "")
{
    val isSuccess: Boolean get() = state == "ok"
    val isError: Boolean get() = state == "error"
}
