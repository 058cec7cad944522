/*
 * Declares suspend operations to list, add, delete, make primary, resend for and confirm email
 * addresses. getEmails refetches by default unless the caller passes false.
 */
package co.com.nornevan.repository.email

import co.com.nornevan.model.profile.EmailAddress
import java.io.IOException
import org.json.JSONException

interface EmailDataProvider {
    suspend fun getEmails(forceRefresh: Boolean = true): List<EmailAddress>
    suspend fun setAsPrimary(id: Int, email: String)
    suspend fun deleteEmail(id: Int)
    suspend fun addEmail(email: String): EmailAddress
    suspend fun getHasValidEmail(): Boolean
    @Throws(IOException::class, JSONException::class)
    suspend fun resend(id: Int)
    suspend fun confirm(id: Int, pin: String)
}
