/*
 * Koin definition that produces AuthNetworkProvider via provideAuthService, with both arguments
 * looked up in the Koin container by type.
 */
package co.com.nornevan.network.injection

import co.com.nornevan.network.service.auth.AuthNetworkProvider
import org.koin.core.definition.Definition

val AuthNetworkProviderDefinition: Definition<AuthNetworkProvider> =
    { provideAuthService(get(), get()) }
