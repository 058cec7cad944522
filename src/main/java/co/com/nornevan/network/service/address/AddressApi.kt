/*
 * Retrofit endpoint declarations for regions, cities within a region, and addresses. Each is a
 * suspend call whose path is resolved against the client's base URL.
 */
package co.com.nornevan.network.service.address

import co.com.nornevan.network.service.ResponseWrapper
import co.com.nornevan.network.service.address.model.Address
import co.com.nornevan.network.service.address.model.City
import co.com.nornevan.network.service.address.model.Region

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface AddressApi {
    @GET("v1/cities/regions/")
    suspend fun getRegions(): List<Region>

    @GET("v1/cities/cities/")
    suspend fun getCities(@Query("region") regionId: String): List<City>

    /**
     * Addresses arrive inside the paginated ResponseWrapper, while regions and cities come back as
     * bare lists.
     */
    @GET("v1/cities/address/")
    suspend fun getAddress(): ResponseWrapper<List<Address>>

    @POST("v1/cities/address/")
    suspend fun saveAddress(@Body address: Address): Address
}
