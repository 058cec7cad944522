/*
 * Fulfils the provider by forwarding the call to the Retrofit API, so any network or parsing
 * exception propagates uncaught to the caller.
 */
package co.com.nornevan.network.service.dashboard

import co.com.nornevan.network.service.dashboard.model.DashboardInformation

class DashboardService(private val api: DashboardApi): DashboardNetworkProvider {

    override suspend fun getDashboardInformation(): DashboardInformation {
        return api.getDashboardInformation()
    }
}
