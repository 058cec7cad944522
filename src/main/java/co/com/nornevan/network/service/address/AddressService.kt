/*
 * Wraps an address API client so that callers can fetch regions, cities for a region and the saved
 * address, and can save an address, all as suspend calls. Each method forwards to the api and
 * returns its result unchanged, except getAddress, which picks one entry from the results.
 * Failures are first recorded with Firebase Crashlytics and then rethrown as this module's own
 * exception types. HTTP errors carry the status code and error body, while timeouts, refused
 * connections and unresolved hosts all become a socket timeout exception. Any other exception
 * passes through unrecorded and unwrapped.
 */
package co.com.nornevan.network.service.address

import co.com.nornevan.network.service.address.model.Address
import co.com.nornevan.network.service.address.model.City
import co.com.nornevan.network.service.address.model.Region
import co.com.nornevan.network.service.exceptions.NetworkException
import co.com.nornevan.network.service.exceptions.NetworkSocketTimeoutException
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException

class AddressService(private val api: AddressApi) : AddressNetworkProvider {

    override suspend fun getRegions(): List<Region> {
        try {
            return api.getRegions()
        } catch (error: HttpException) {
            FirebaseCrashlytics.getInstance().recordException(error)
            // The error body is read as text and is null when there is no response or no body; an
            // OkHttp response body can be read only once, so it is consumed here.
            throw NetworkException(error.code(), error.response()?.errorBody()?.string())
        } catch (error: SocketTimeoutException) {
            FirebaseCrashlytics.getInstance().recordException(error)
            // Timeout, connect and unknown-host failures map to the same exception, so callers
            // cannot tell an unreachable server from a slow one except by the message.
            throw NetworkSocketTimeoutException(error.message)
        } catch (error: ConnectException) {
            FirebaseCrashlytics.getInstance().recordException(error)
            throw NetworkSocketTimeoutException(error.message)
        } catch (error: UnknownHostException) {
            FirebaseCrashlytics.getInstance().recordException(error)
            throw NetworkSocketTimeoutException(error.message)
        }
    }

    override suspend fun getCities(regionId: Int): List<City> {
        try {
            // The api takes the region id as text, so region 5 is sent as "5".
            return api.getCities(regionId.toString())
        } catch (error: HttpException) {
            FirebaseCrashlytics.getInstance().recordException(error)
            throw NetworkException(error.code(), error.response()?.errorBody()?.string())
        } catch (error: SocketTimeoutException) {
            FirebaseCrashlytics.getInstance().recordException(error)
            throw NetworkSocketTimeoutException(error.message)
        } catch (error: ConnectException) {
            FirebaseCrashlytics.getInstance().recordException(error)
            throw NetworkSocketTimeoutException(error.message)
        } catch (error: UnknownHostException) {
            FirebaseCrashlytics.getInstance().recordException(error)
            throw NetworkSocketTimeoutException(error.message)
        }
    }

    override suspend fun saveAddress(address: Address): Address {
        try {
            // Returns the Address the api sends back, not the argument passed in.
            return api.saveAddress(
                address
            )
        } catch (error: HttpException) {
            FirebaseCrashlytics.getInstance().recordException(error)
            throw NetworkException(error.code(), error.response()?.errorBody()?.string())
        } catch (error: SocketTimeoutException) {
            FirebaseCrashlytics.getInstance().recordException(error)
            throw NetworkSocketTimeoutException(error.message)
        } catch (error: ConnectException) {
            FirebaseCrashlytics.getInstance().recordException(error)
            throw NetworkSocketTimeoutException(error.message)
        } catch (error: UnknownHostException) {
            FirebaseCrashlytics.getInstance().recordException(error)
            throw NetworkSocketTimeoutException(error.message)
        }
    }

    override suspend fun getAddress(): Address {
        // Only the first result is used and any later entries are ignored; an empty list yields
        // three zero numbers and empty text instead of an exception, so callers must check for
        // that value.
        try {
            // Falls back to an empty address when the user has none saved
            return api.getAddress().results.getOrNull(0) ?: Address(
                0, 0, 0, ""
            )
        } catch (error: HttpException) {
            FirebaseCrashlytics.getInstance().recordException(error)
            throw NetworkException(error.code(), error.response()?.errorBody()?.string())
        } catch (error: SocketTimeoutException) {
            FirebaseCrashlytics.getInstance().recordException(error)
            throw NetworkSocketTimeoutException(error.message)
        } catch (error: ConnectException) {
            FirebaseCrashlytics.getInstance().recordException(error)
            throw NetworkSocketTimeoutException(error.message)
        } catch (error: UnknownHostException) {
            FirebaseCrashlytics.getInstance().recordException(error)
            throw NetworkSocketTimeoutException(error.message)
        }
    }

}
