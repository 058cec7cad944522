/*
 * Body for both changePassword overloads, which Moshi writes with the keys new_password1 and
 * new_password2.
 */
package co.com.nornevan.network.service.auth.model

import com.squareup.moshi.Json

data class NewPassword (
    @Json(name = "new_password1")
    val newPassword1: String,
    @Json(name = "new_password2")
    val newPassword2: String
)
