/*
 * Keeps the JWT in SharedPreferences under one fixed key. Writes go through the supplied editor,
 * and apply() persists them asynchronously.
 */
package co.com.nornevan.network.persistence

import android.content.SharedPreferences

class MoniApiAuthStorage(
    private val sharedPreferences: SharedPreferences,
    private val editor: SharedPreferences.Editor
) : ApiAuthStorage {

    /**
     * A missing token reads back as an empty string, never as null.
     */
    override fun getJWT(): String = sharedPreferences.getString(KEY_MONI_JWT, "") ?: ""

    override fun saveJWT(jwt: String) {
        editor.putString(KEY_MONI_JWT, jwt).apply()
    }

    override fun clearJWT() {
        // clear() removes every entry in these preferences, not only the token key.
        editor.clear().apply()
    }

    companion object {
        private const val KEY_MONI_JWT = "moni_auth_token"
    }

}
