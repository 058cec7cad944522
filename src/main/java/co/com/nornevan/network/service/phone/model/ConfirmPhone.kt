/*
 * JSON body carrying a PIN, which Moshi writes under the key pin.
 */
package co.com.nornevan.network.service.phone.model

import com.squareup.moshi.Json

data class ConfirmPhone(
    @Json(name = "pin") val pin: String
)
