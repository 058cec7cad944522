/*
 * Koin definition that builds DashboardApi via provideDashboardApi, resolving its one argument
 * from the scope.
 */
package co.com.nornevan.network.injection

import co.com.nornevan.network.service.dashboard.DashboardApi
import org.koin.core.definition.Definition

internal val DashboardApiDefinition: Definition<DashboardApi> = {
    provideDashboardApi(get())
}
