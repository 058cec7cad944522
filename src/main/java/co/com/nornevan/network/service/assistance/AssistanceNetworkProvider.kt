/*
 * Contract that hands callers a plain list of Assistance entries rather than the API's response
 * wrapper.
 */
package co.com.nornevan.network.service.assistance

import co.com.nornevan.network.service.assistance.model.Assistance
import java.io.IOException

interface AssistanceNetworkProvider {

    @Throws(IOException::class)
    suspend fun getAssistanceList(): List<Assistance>
}
