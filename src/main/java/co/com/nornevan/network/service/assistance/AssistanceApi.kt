/*
 * Retrofit declaration of one suspending GET whose JSON body is parsed into a ResponseWrapper
 * holding a list of Assistance entries.
 */
package co.com.nornevan.network.service.assistance

import co.com.nornevan.network.service.ResponseWrapper
import co.com.nornevan.network.service.assistance.model.Assistance
import retrofit2.http.GET

interface AssistanceApi {

    @GET("v1/assistances/assistances/")
    suspend fun getAssistanceList(): ResponseWrapper<List<Assistance>>
}
