/*
 * Abstraction over the address operations that declares IOException on every suspend call, so
 * callers that check declared exceptions can see it.
 */
package co.com.nornevan.network.service.address

import co.com.nornevan.network.service.address.model.Address
import co.com.nornevan.network.service.address.model.City
import co.com.nornevan.network.service.address.model.Region

import java.io.IOException

interface AddressNetworkProvider {
    @Throws(IOException::class)
    suspend fun getRegions(): List<Region>

    /**
     * The region id is an Int here, but AddressApi.getCities takes a String, so an implementation
     * backed by that API has to convert it, for example 5 to "5".
     */
    @Throws(IOException::class)
    suspend fun getCities(regionId: Int): List<City>

    /**
     * A single address, unlike the list that AddressApi.getAddress returns.
     */
    @Throws(IOException::class)
    suspend fun getAddress(): Address

    @Throws(IOException::class)
    suspend fun saveAddress(address: Address): Address
}
