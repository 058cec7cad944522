/*
 * Contract for saving, reading and clearing a single stored JWT string.
 */
package co.com.nornevan.network.persistence

interface ApiAuthStorage {
    fun saveJWT(jwt: String)
    fun getJWT(): String
    fun clearJWT()
}
