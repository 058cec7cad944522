/*
 * Defines the authentication operations callers use, taking plain strings instead of AuthApi's
 * request objects and maps. Every method returns Unit, so session tokens from SignUpResponse never
 * reach callers through this interface.
 */
package co.com.nornevan.network.service.auth

import java.io.IOException

interface AuthNetworkProvider {

    @Throws(IOException::class)
    suspend fun login(email: String, password: String)

    @Throws(IOException::class)
    suspend fun sendPasswordRecoveryKey(email: String)

    @Throws(IOException::class)
    suspend fun changePassword(newPassword1: String, newPassword2: String)

    @Throws(IOException::class)
    suspend fun changePassword(token: String, newPassword1: String, newPassword2: String)

    @Throws(IOException::class)
    suspend fun signUp(email: String, password1: String, password2: String)

    @Throws(IOException::class)
    suspend fun logoutFromAllDevices()

    /**
     * Unlike AuthApi.refreshToken, this takes no argument, so implementations must supply the
     * current JWT themselves.
     */
    @Throws(IOException::class)
    suspend fun refreshToken()

    @Throws(IOException::class)
    suspend fun googleLogin(idToken: String)

    @Throws(IOException::class)
    suspend fun facebookLogin(token: String)

    @Throws(IOException::class)
    suspend fun sendFcmToken(token: String)
}
