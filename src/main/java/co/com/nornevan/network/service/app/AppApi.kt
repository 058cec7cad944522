/*
 * Retrofit API asking the backend about mobile version availability.
 */
package co.com.nornevan.network.service.app

import co.com.nornevan.network.service.app.model.VersionAvailability
import retrofit2.http.GET
import retrofit2.http.Query

interface AppApi {

    /**
     * Sends the version name as the version query parameter.
     */
    @GET("v1/auth/mobile-versions-available/")
    suspend fun fetchVersionAvailability(
        @Query("version") versionName: String
    ): VersionAvailability
}
