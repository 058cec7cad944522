/*
 * Declares suspending operations to list regions, list the cities of one region, save and read an
 * address, and check whether a valid address exists.
 */
package co.com.nornevan.repository.address

import co.com.nornevan.model.address.Address
import co.com.nornevan.model.address.City
import co.com.nornevan.model.address.Region

interface AddressDataProvider {

    suspend fun getRegions() : List<Region>

    suspend fun getCities(regionId: Int) : List<City>

    suspend fun saveAddress(address: Address) : Address

    suspend fun getAddress() : Address

    suspend fun getHasValidAddress(): Boolean

}
