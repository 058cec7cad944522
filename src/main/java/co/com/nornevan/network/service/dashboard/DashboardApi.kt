/*
 * Declares the Retrofit endpoint that fetches the dashboard payload with a suspending GET request.
 */
package co.com.nornevan.network.service.dashboard

import co.com.nornevan.network.service.dashboard.model.DashboardInformation
import retrofit2.http.GET

interface DashboardApi {
    @GET("v1/profiles/dashboard/")
    suspend fun getDashboardInformation(): DashboardInformation
}
