/*
 * Defines a suspending call that returns the dashboard payload without exposing the HTTP layer.
 */
package co.com.nornevan.network.service.dashboard

import co.com.nornevan.network.service.dashboard.model.DashboardInformation

interface DashboardNetworkProvider {

    suspend fun getDashboardInformation(): DashboardInformation
}
