/*
 * Body for AuthApi.signUp, which Moshi serializes with the keys email, password1 and password2.
 */
package co.com.nornevan.network.service.auth.model

import com.squareup.moshi.Json

data class SignUpInfo (
    @Json(name = "email")
    val email: String,
    @Json(name = "password1")
    val password1: String,
    @Json(name = "password2")
    val password2: String
)
