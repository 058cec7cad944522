/*
 * Describes the email operations without Retrofit types: ids and plain strings go in, each failure
 * is declared as an IOException, and only getEmails and addEmail return data.
 */
package co.com.nornevan.network.service.email

import co.com.nornevan.network.service.email.model.EmailAddress
import java.io.IOException

interface EmailNetworkProvider {

    @Throws(IOException::class)
    suspend fun getEmails(): List<EmailAddress>

    @Throws(IOException::class)
    suspend fun delete(id: Int)

    @Throws(IOException::class)
    suspend fun confirm(id: Int, pin: String)

    @Throws(IOException::class)
    suspend fun resend(id: Int)

    @Throws(IOException::class)
    suspend fun setAsPrimary(id: Int, email: String)

    @Throws(IOException::class)
    suspend fun addEmail(email: String): EmailAddress
}
