/*
 * Koin definition that builds ReloadNetworkProvider via provideReloadService, with Koin resolving
 * each of its two arguments by parameter type.
 */
package co.com.nornevan.network.injection

import co.com.nornevan.network.service.reload.ReloadNetworkProvider
import org.koin.core.definition.Definition

internal val ReloadNetworkProviderDefinition: Definition<ReloadNetworkProvider> = {
    provideReloadService(get(), get())
}
