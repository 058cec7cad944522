package co.com.nornevan.network.injection

import co.com.nornevan.network.service.legal.LegalNetworkProvider
import org.koin.core.definition.Definition

/**
 * The cast fails at resolution, not startup, if the returned object isn't a LegalNetworkProvider.
 */
internal val LegalNetworkProviderDefinition: Definition<LegalNetworkProvider> = {
    provideLegalService(get()) as LegalNetworkProvider
}
