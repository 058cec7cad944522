/*
 * Declares the suspending authentication operations: email login and sign-up, password change with
 * or without a token, recovery key sending, logout from all devices, Facebook and Google token
 * login, token refresh and sending the Firebase instance id. Only login and sign-up declare
 * IOException and JSONException.
 */
package co.com.nornevan.repository.login

import org.json.JSONException

import java.io.IOException

interface AuthDataProvider {

    @Throws(IOException::class, JSONException::class)
    suspend fun login(email: String, password: String)

    @Throws(IOException::class, JSONException::class)
    suspend fun signUp(email: String, password1: String, password2: String)

    suspend fun changePassword(token: String, password: String, confirmPassword: String)

    suspend fun changePassword(password: String, confirmPassword: String)

    suspend fun logoutFromAllDevices()

    suspend fun sendPasswordRecoveryKey(email: String)

    suspend fun facebookLogin(token: String)

    suspend fun googleLogin(idToken: String)

    suspend fun refreshToken()

    suspend fun sendFirebaseInstanceId()
}
