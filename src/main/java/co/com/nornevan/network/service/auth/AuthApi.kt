/*
 * Declares the Retrofit endpoints for authentication: password, Google and Facebook login,
 * sign-up, token refresh, password recovery and change, logout from all devices, and device-token
 * registration. Paths are relative, so Retrofit resolves them against its base URL. Calls that
 * open a session return SignUpResponse, and the rest return Unit. Because these are suspend
 * functions, any non-2xx reply is thrown as an HttpException.
 */
package co.com.nornevan.network.service.auth

import co.com.nornevan.network.service.auth.model.LoginInfo
import co.com.nornevan.network.service.auth.model.NewPassword
import co.com.nornevan.network.service.auth.model.SignUpInfo
import co.com.nornevan.network.service.auth.model.SignUpResponse
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface AuthApi {

    @POST("v1/auth/login/moni/")
    suspend fun login(@Body loginInfo: LoginInfo): SignUpResponse

    @POST("v1/auth/send-password-recovery-key/")
    suspend fun sendPasswordRecoveryKey(@Body email: Map<String, String>)

    @POST("v1/auth/change-password/")
    suspend fun changePassword(@Body newPassword: NewPassword)

    @POST("v1/auth/signup/")
    suspend fun signUp(@Body signUpInfo: SignUpInfo): SignUpResponse

    /**
     * This overload places the token in the URL, where Retrofit URL-encodes it, and sends the same
     * NewPassword body.
     */
    @POST("v1/auth/password-recovery/{token}/")
    suspend fun changePassword(@Path("token") token: String, @Body newPassword: NewPassword)

    @POST("v1/auth/logout/alldevices/")
    suspend fun logoutFromAllDevices()

    @POST("v1/auth/refresh-jwt-token/")
    suspend fun refreshToken(@Body jwt: Map<String, String>): SignUpResponse

    @POST("v1/auth/login/google/")
    suspend fun googleLogin(@Body token: Map<String, String>): SignUpResponse

    @POST("v1/auth/login/facebook/")
    suspend fun facebookLogin(@Body token: Map<String, String>): SignUpResponse

    @POST("v1/profiles/set-device-token/")
    suspend fun sendFcmToken(@Body body: Map<String, String>)
}
