package co.com.nornevan.network.injection

import co.com.nornevan.network.service.assistance.AssistanceNetworkProvider
import org.koin.core.definition.Definition

/**
 * Resolution throws ClassCastException if provideAssistanceService's result is not an
 * AssistanceNetworkProvider.
 */
internal val AssistanceNetworkProviderDefinition: Definition<AssistanceNetworkProvider> = {
    provideAssistanceService(get()) as AssistanceNetworkProvider
}
