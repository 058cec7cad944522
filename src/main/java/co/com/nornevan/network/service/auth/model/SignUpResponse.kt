/*
 * Reply to login, sign-up, token refresh and the social logins; user is nullable and defaults to
 * null.
 */
package co.com.nornevan.network.service.auth.model

import co.com.nornevan.network.service.profile.model.User
import com.squareup.moshi.Json

data class SignUpResponse(
    @Json(name = "token")
    val token: String,
    @Json(name = "user")
    val user: User? = null
)
