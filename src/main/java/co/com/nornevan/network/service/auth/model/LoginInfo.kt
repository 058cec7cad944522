/*
 * Request body for AuthApi.login, which Moshi writes with the keys email and password.
 */
package co.com.nornevan.network.service.auth.model

import com.squareup.moshi.Json

data class LoginInfo (
    @Json(name = "email")
    val email: String,
    @Json(name = "password")
    val password: String
)
