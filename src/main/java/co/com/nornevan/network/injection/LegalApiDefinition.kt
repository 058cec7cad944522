/*
 * Koin definition that builds LegalApi via provideLegalApi, with its argument resolved by Koin.
 */
package co.com.nornevan.network.injection

import co.com.nornevan.network.service.legal.LegalApi
import org.koin.core.definition.Definition

internal val LegalApiDefinition: Definition<LegalApi> = {
    provideLegalApi(get())
}
