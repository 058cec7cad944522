/*
 * Moshi-mapped envelope for paginated responses, in which the page links, current page and count
 * may be null while results carries the payload of type T.
 */
package co.com.nornevan.network.service

import com.squareup.moshi.Json

data class ResponseWrapper<T>(
        @Json(name = "previous_page") val previousPage: String?,
        @Json(name = "next_page") val nextPage: String?,
        @Json(name = "current_page") val currentPage: Int?,
        @Json(name = "count") val count: Int?,
        @Json(name = "results") val results: T
)
