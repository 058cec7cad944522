/*
 * Koin definition that builds AddressApi through provideAddressApi, whose one argument Koin
 * resolves by type.
 */
package co.com.nornevan.network.injection

import co.com.nornevan.network.service.address.AddressApi
import org.koin.core.definition.Definition

internal val AddressApiDefinition: Definition<AddressApi> = {
    provideAddressApi(get())
}
