/*
 * Implements PhoneDataProvider on top of PhoneNetworkProvider, mapping network records into
 * PhoneNumber models and keeping the last fetched list in memory. Every operation wraps its
 * network call in the same handler: a NetworkException is printed, recorded to Crashlytics and
 * rethrown as FieldException, ForbiddenException or UnknownException. Only getPhones reads or
 * writes the cached list, so changes made through the other calls appear there only after a forced
 * refresh.
 */
package co.com.nornevan.repository.phone

import co.com.nornevan.model.profile.PhoneNumber
import co.com.nornevan.network.service.exceptions.NetworkException
import co.com.nornevan.network.service.phone.PhoneNetworkProvider
import co.com.nornevan.repository.exception.FieldException
import co.com.nornevan.repository.exception.ForbiddenException
import co.com.nornevan.repository.exception.UnknownException

import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.json.JSONException
import java.io.IOException

class PhoneRepository(
    private val phoneNetworkProvider: PhoneNetworkProvider
) : PhoneDataProvider {

    /**
     * Last list fetched by getPhones; null until the first successful fetch and unchanged by a
     * failed one, since it is assigned only after mapping completes.
     */
    private var cachedPhones: List<PhoneNumber>? = null

    override suspend fun getPhones(forceRefresh: Boolean) =
        try {
            // Copied into a local val so the null check can smart-cast; a mutable property cannot
            // be smart-cast.
            val cached = cachedPhones
            // Example: with no cache, getPhones(false) fetches; a second getPhones(false) returns
            // that same list with no request; getPhones(true) always refetches and replaces it.
            if (cached != null && !forceRefresh) {
                cached
            } else {
                // Copies each network record field by field, so the returned list holds
                // PhoneNumber models rather than network types.
                val phones: List<PhoneNumber> = phoneNetworkProvider.getPhones().map {
                    PhoneNumber(
                        id = it.id,
                        number = it.number,
                        confirmed = it.confirmed,
                        primary = it.primary
                    )
                }
                cachedPhones = phones
                phones
            }
        } catch (e: NetworkException) {
            e.printStackTrace()
            // Reported as a non-fatal Crashlytics event; the exceptions thrown below are given no
            // reference to e.
            FirebaseCrashlytics.getInstance().recordException(e)
            when {
                // Checks run in order and the first match wins; anything neither bad request nor
                // forbidden becomes UnknownException.
                e.isBadRequest() -> {
                    // errorAsKeyValue destructures into a field name and its message, carried by
                    // FieldException as field and errorMessage.
                    val (key, value) = e.errorAsKeyValue
                    throw FieldException(
                        field = key,
                        errorMessage = value
                    )
                }

                e.isForbidden() -> {
                    throw ForbiddenException()
                }

                else -> {
                    throw UnknownException()
                }
            }
        }

    override suspend fun addPhone(number: String) =
        try {
            // Inside run, id, confirmed and primary are read from the record the provider returns.
            phoneNetworkProvider.addPhone(number).run {
                PhoneNumber(
                    id = id,
                    number = number,
                    confirmed = confirmed,
                    primary = primary
                )
            }
        } catch (e: NetworkException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            when {
                e.isBadRequest() -> {
                    val (key, value) = e.errorAsKeyValue
                    throw FieldException(
                        field = key,
                        errorMessage = value
                    )
                }

                e.isForbidden() -> {
                    throw ForbiddenException()
                }

                else -> {
                    throw UnknownException()
                }
            }
        }

    override suspend fun deletePhone(id: Int) =
        try {
            phoneNetworkProvider.delete(id)
            // Makes the try branch evaluate to Unit, so this expression-bodied override returns
            // Unit whatever delete returns.
            Unit
        } catch (e: NetworkException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            when {
                e.isBadRequest() -> {
                    val (key, value) = e.errorAsKeyValue
                    throw FieldException(
                        field = key,
                        errorMessage = value
                    )
                }

                e.isForbidden() -> {
                    throw ForbiddenException()
                }

                else -> {
                    throw UnknownException()
                }
            }
        }

    override suspend fun confirmPhone(phoneId: Int, pin: String) =
        try {
            // The pin is forwarded as given, with no local format check.
            phoneNetworkProvider.confirm(phoneId, pin)
            Unit
        } catch (e: NetworkException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            when {
                e.isBadRequest() -> {
                    val (key, value) = e.errorAsKeyValue
                    throw FieldException(
                        field = key,
                        errorMessage = value
                    )
                }

                e.isForbidden() -> {
                    throw ForbiddenException()
                }

                else -> {
                    throw UnknownException()
                }
            }
        }

    override suspend fun setPhoneAsPrimary(id: Int) =
        try {
            // cachedPhones keeps its old primary flags after this call until getPhones refetches.
            phoneNetworkProvider.setAsPrimary(id)
            Unit
        } catch (e: NetworkException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            when {
                e.isBadRequest() -> {
                    val (key, value) = e.errorAsKeyValue
                    throw FieldException(
                        field = key,
                        errorMessage = value
                    )
                }

                e.isForbidden() -> {
                    throw ForbiddenException()
                }

                else -> {
                    throw UnknownException()
                }
            }
        }

    @Throws(IOException::class, JSONException::class)
    override suspend fun resendPin(phoneId: Int) =
        try {
            phoneNetworkProvider.resendPin(phoneId)
            Unit
        } catch (e: NetworkException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            when {
                e.isBadRequest() -> {
                    val (key, value) = e.errorAsKeyValue
                    throw FieldException(
                        field = key,
                        errorMessage = value
                    )
                }

                e.isForbidden() -> {
                    throw ForbiddenException()
                }

                else -> {
                    throw UnknownException()
                }
            }
        }

    override suspend fun getHasValidPhone() =
        try {
            // Uses the default forceRefresh of true, so this always fetches and refreshes the
            // cache; example: confirmed flags [false, true] give true, and an empty list gives
            // false.
            getPhones().any {
                it.confirmed
            }
        } catch (e: NetworkException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            when {
                e.isBadRequest() -> {
                    val (key, value) = e.errorAsKeyValue
                    throw FieldException(
                        field = key,
                        errorMessage = value
                    )
                }

                e.isForbidden() -> {
                    throw ForbiddenException()
                }

                else -> {
                    throw UnknownException()
                }
            }
        }
}
