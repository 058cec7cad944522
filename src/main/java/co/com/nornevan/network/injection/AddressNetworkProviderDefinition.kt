package co.com.nornevan.network.injection

import co.com.nornevan.network.service.address.AddressNetworkProvider
import org.koin.core.definition.Definition

/**
 * Casts the result, so a non-AddressNetworkProvider value throws ClassCastException when resolved.
 */
val AddressNetworkProviderDefinition: Definition<AddressNetworkProvider> =
    { provideAddressService(get()) as AddressNetworkProvider }
