/*
 * Koin definition that builds AssistanceApi through provideAssistanceApi, with its one argument
 * resolved by Koin.
 */
package co.com.nornevan.network.injection

import co.com.nornevan.network.service.assistance.AssistanceApi
import org.koin.core.definition.Definition

internal val AssistanceApiDefinition: Definition<AssistanceApi> = {
    provideAssistanceApi(get())
}
