package co.com.nornevan.network.injection

import co.com.nornevan.network.service.auth.AuthNetworkProvider
import org.koin.core.definition.Definition

/**
 * Casts the result, so resolution fails unless it implements AuthNetworkProvider.
 */
val AuthNetworkProviderDefinition: Definition<AuthNetworkProvider> =
    { provideAuthService(get(), get()) as AuthNetworkProvider }
