/*
 * Implements the address data provider on top of a network provider. Each method calls the
 * network, maps the network models into the app's model types and returns them. Every
 * NetworkException is printed, recorded in Crashlytics and rethrown as one of three repository
 * exceptions, chosen by status: bad request, forbidden or anything else. Exceptions of other types
 * are not caught and pass through unchanged. The injected provider is the only state the class
 * holds.
 */
package co.com.nornevan.repository.address

import co.com.nornevan.model.address.Address
import co.com.nornevan.model.address.City
import co.com.nornevan.model.address.Region
import co.com.nornevan.network.service.address.AddressNetworkProvider
import co.com.nornevan.network.service.address.model.Address as NetworkAddress
import co.com.nornevan.network.service.exceptions.NetworkException
import co.com.nornevan.repository.exception.FieldException
import co.com.nornevan.repository.exception.ForbiddenException
import co.com.nornevan.repository.exception.UnknownException

import com.google.firebase.crashlytics.FirebaseCrashlytics

class AddressRepository(private val addressNetworkProvider: AddressNetworkProvider) :
    AddressDataProvider {
    override suspend fun getRegions(): List<Region> {
        return try {
             val regions = addressNetworkProvider.getRegions()
             // Only the id and display name of each region are kept, and an empty response yields
             // an empty list.
             regions.map { Region(it.id, it.displayName) }
        } catch (exception: NetworkException){
            exception.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(exception)
            // The rethrown exceptions are built without the original NetworkException, so its
            // details survive only in the printed trace and the Crashlytics record.
            if(exception.isBadRequest()){
                // For a bad request, the error is split into a field and a message so callers can
                // tell which field the server rejected.
                val (field, message) = exception.getErrorAsKeyValue()
                throw FieldException(field, message)
            } else if (exception.isForbidden()) {
                throw ForbiddenException()
            } else {
                throw UnknownException()
            }
        }

    }

    override suspend fun getCities(regionId: Int): List<City> {
        return try{
           val cities =  addressNetworkProvider.getCities(regionId)
            // Cities are reduced to id and display name, in the same way as regions.
            cities.map { City(it.id, it.displayName) }
        } catch (exception: NetworkException){
            exception.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(exception)
            if(exception.isBadRequest()){
                val (field, message) = exception.getErrorAsKeyValue()
                throw FieldException(field, message)
            } else if (exception.isForbidden()) {
                throw ForbiddenException()
            } else {
                throw UnknownException()
            }
        }
    }

    override suspend fun saveAddress(address: Address): Address {
        return try {
            // Fields are copied positionally into the network model. The reply, not the input, is
            // mapped back, so the returned Address carries whatever city name and region display
            // name the provider sends.
            val networkAddress = NetworkAddress(address.id, address.region, address.city, address.direccion)
            mapAddress(addressNetworkProvider.saveAddress(networkAddress))
        } catch (exception: NetworkException){
            exception.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(exception)
            if(exception.isBadRequest()){
                val (field, message) = exception.getErrorAsKeyValue()
                throw FieldException(field, message)
            } else if (exception.isForbidden()) {
                throw ForbiddenException()
            } else {
                throw UnknownException()
            }
        }
    }

    override suspend fun getAddress(): Address {
        return try {
             val address = addressNetworkProvider.getAddress()
             mapAddress(address)
        } catch (exception: NetworkException){
            exception.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(exception)
            if(exception.isBadRequest()){
                val (field, message) = exception.getErrorAsKeyValue()
                throw FieldException(field, message)
            } else if (exception.isForbidden()) {
                throw ForbiddenException()
            } else {
                throw UnknownException()
            }
        }
    }

    override suspend fun getHasValidAddress(): Boolean {
        return try {
            // An address counts as valid only when its city id is non-zero, so a city of 0 gives
            // false. The raw network model is checked without being mapped.
            addressNetworkProvider.getAddress().city !=0
        }catch (exception: NetworkException){
            exception.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(exception)
            if(exception.isBadRequest()){
                val (field, message) = exception.getErrorAsKeyValue()
                throw FieldException(field, message)
            } else if (exception.isForbidden()) {
                throw ForbiddenException()
            } else {
                throw UnknownException()
            }
        }
    }

    /**
     * The arguments are positional, so their order must match the Address constructor: id, region,
     * city, direction, city name, then region display name.
     */
    private fun mapAddress(networkAddress: NetworkAddress): Address {
        return Address(
            networkAddress.id,
            networkAddress.region,
            networkAddress.city,
            networkAddress.direction,
            networkAddress.cityName,
            networkAddress.regionDisplayName
        )
    }
}
