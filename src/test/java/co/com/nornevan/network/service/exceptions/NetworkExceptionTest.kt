/*
 * Checks how NetworkException turns a 400 body into a field-and-message pair and how its flags
 * tell status codes apart. Each case passes a body and status straight to the constructor,
 * expecting the first key with its first message, an empty key for a bare list, and empty strings
 * for anything missing.
 */
package co.com.nornevan.network.service.exceptions

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The 400 bodies the back end sends, in the three forms the app reads (see api.md "Errors"). */
class NetworkExceptionTest {

    @Test
    fun readsTheFirstFieldAndMessageOfEachErrorForm() {
        assertEquals("email" to "Ya existe", NetworkException(400, """{"email":["Ya existe","Otro"]}""").getErrorAsKeyValue())
        assertEquals("pin" to "PIN incorrecto", NetworkException(400, """{"pin":"PIN incorrecto"}""").getErrorAsKeyValue())
        assertEquals("" to "Invalid pin", NetworkException(400, """["Invalid pin"]""").getErrorAsKeyValue())
        assertEquals("" to "", NetworkException(400, "{}").getErrorAsKeyValue())
        assertEquals("email" to "", NetworkException(400, """{"email":[]}""").getErrorAsKeyValue())
        assertEquals("" to "", NetworkException(400, "[]").getErrorAsKeyValue())
    }

    @Test
    fun tellsBadRequestFromForbiddenAndTimeout() {
        assertTrue(NetworkException(400).isBadRequest && !NetworkException(400).isForbidden)
        assertTrue(NetworkException(403).isForbidden)
        // The timeout subclass is built from null and still has to report itself as a socket
        // timeout.
        assertTrue(NetworkSocketTimeoutException(null).isSocketTimeout)
    }
}
