/*
 * Declares suspend operations to list, add, delete, confirm, make primary and resend a PIN for
 * phone numbers, and to check for a valid phone.
 */
package co.com.nornevan.repository.phone

import co.com.nornevan.model.profile.PhoneNumber
import org.json.JSONException
import java.io.IOException

interface PhoneDataProvider {
    /**
     * Default true makes callers refetch unless they ask for cached data.
     */
    suspend fun getPhones(forceRefresh: Boolean = true): List<PhoneNumber>
    suspend fun addPhone(number: String): PhoneNumber
    suspend fun deletePhone(id: Int)
    suspend fun confirmPhone(phoneId: Int, pin: String)
    suspend fun setPhoneAsPrimary(id: Int)

    @Throws(IOException::class, JSONException::class)
    suspend fun resendPin(phoneId: Int)
    suspend fun getHasValidPhone(): Boolean
}
