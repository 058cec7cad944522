/*
 * Koin definition that builds LegalNetworkProvider via provideLegalService, with Koin resolving
 * its single argument by type.
 */
package co.com.nornevan.network.injection

import co.com.nornevan.network.service.legal.LegalNetworkProvider
import org.koin.core.definition.Definition

internal val LegalNetworkProviderDefinition: Definition<LegalNetworkProvider> = {
    provideLegalService(get())
}
