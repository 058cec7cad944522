/*
 * Holds a legal document's content, which Moshi reads from the JSON field text.
 */
package co.com.nornevan.network.service.legal.model

import com.squareup.moshi.Json

data class Terms(@Json(name = "text") val text: String) {
}
