/*
 * Koin definition that builds an AddressNetworkProvider by passing one dependency, resolved from
 * the container by type, to provideAddressService.
 */
package co.com.nornevan.network.injection

import co.com.nornevan.network.service.address.AddressNetworkProvider
import org.koin.core.definition.Definition

val AddressNetworkProviderDefinition: Definition<AddressNetworkProvider> =
    { provideAddressService(get()) }
