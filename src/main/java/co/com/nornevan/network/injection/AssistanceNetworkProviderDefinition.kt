/*
 * Koin definition that builds AssistanceNetworkProvider via provideAssistanceService, with Koin
 * supplying its single argument by parameter type.
 */
package co.com.nornevan.network.injection

import co.com.nornevan.network.service.assistance.AssistanceNetworkProvider
import org.koin.core.definition.Definition

internal val AssistanceNetworkProviderDefinition: Definition<AssistanceNetworkProvider> = {
    provideAssistanceService(get())
}
