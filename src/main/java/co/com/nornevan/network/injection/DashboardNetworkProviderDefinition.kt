package co.com.nornevan.network.injection

import co.com.nornevan.network.service.dashboard.DashboardNetworkProvider
import org.koin.core.definition.Definition

/**
 * The explicit cast makes a wrong provider type fail when this definition is resolved.
 */
internal val DashboardNetworkProviderDefinition: Definition<DashboardNetworkProvider> = {
    provideDashboardService(get()) as DashboardNetworkProvider
}
