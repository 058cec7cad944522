/*
 * Answers the version check by passing the version name straight to the app network provider and
 * returning its Boolean.
 */
package co.com.nornevan.repository.main

import co.com.nornevan.network.service.app.AppNetworkProvider

class HomeRepository(
    private val appService: AppNetworkProvider
) : HomeDataProvider {

    override suspend fun fetchVersionAvailability(versionName: String): Boolean {
        return appService.fetchNetworkVersion(versionName)
    }
}
