/*
 * Koin definition that builds DashboardNetworkProvider via provideDashboardService, taking its
 * single argument from the Koin scope by type.
 */
package co.com.nornevan.network.injection

import co.com.nornevan.network.service.dashboard.DashboardNetworkProvider
import org.koin.core.definition.Definition

internal val DashboardNetworkProviderDefinition: Definition<DashboardNetworkProvider> = {
    provideDashboardService(get())
}
