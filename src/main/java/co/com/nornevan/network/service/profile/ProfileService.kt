/*
 * Wraps each ProfileApi call behind ProfileNetworkProvider, passing results through and turning
 * failures into the app's own exceptions. Every method follows one pattern. It calls the api, and
 * on an HttpException it records the error to Crashlytics and rethrows NetworkException with the
 * status code and error body. On a socket timeout, refused connection or unresolved host it
 * records the error and rethrows NetworkSocketTimeoutException with the original message. Other
 * exceptions pass out unrecorded. ApiAuthStorage is read only by sendPhotos, which builds an
 * encryption key from the stored JWT and a freshly fetched user id.
 */
package co.com.nornevan.network.service.profile

import co.com.nornevan.network.persistence.ApiAuthStorage
import co.com.nornevan.network.service.exceptions.NetworkException
import co.com.nornevan.network.service.exceptions.NetworkSocketTimeoutException
import co.com.nornevan.network.service.profile.model.DevolutionsResponse
import co.com.nornevan.network.service.profile.model.DniLimit
import co.com.nornevan.network.service.profile.model.IdValidationPayload
import co.com.nornevan.network.service.profile.model.Photo
import co.com.nornevan.network.service.profile.model.ProductHistory
import co.com.nornevan.network.service.profile.model.Score
import co.com.nornevan.network.service.profile.model.User

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import retrofit2.HttpException

/**
 * Holds no mutable state, so nothing fetched by getUser is kept for later calls such as
 * sendPhotos.
 */
class ProfileService(
    private val api: ProfileApi,
    private val apiAuthStorage: ApiAuthStorage
) : ProfileNetworkProvider {

    /**
     * Any value api.updateUser returns is discarded, so callers learn of failure only through the
     * mapped exceptions.
     */
    override suspend fun updateUser(
        name: String?,
        surname: String?,
        bank: Int?,
        income: Int?,
        nationalId: String?
    ) {
        try {
            // Null bank and income are passed into User unchanged; null strings become empty.
            val user = User(
                firstName = name ?: "",
                lastName = surname ?: "",
                bankId = bank,
                incomeId = income,
                nationalId = nationalId ?: "",
            )
            api.updateUser(user)
        } catch (e: HttpException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            // The error body is read as a string when present. With no response or no body the
            // message is null, while the status code, such as 401, is still kept.
            throw NetworkException(e.code(), e.response()?.errorBody()?.string())
        } catch (e: SocketTimeoutException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            throw NetworkSocketTimeoutException(e.message)
        }  catch (e: ConnectException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            throw NetworkSocketTimeoutException(e.message)
        } catch (e: UnknownHostException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            throw NetworkSocketTimeoutException(e.message)
        }
    }

    /**
     * Used by callers directly and also inside sendPhotos to obtain the id that forms part of the
     * key.
     */
    override suspend fun getUser(): User {
        try {
            return api.getUser()
        } catch (e: HttpException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            throw NetworkException(e.code(), e.response()?.errorBody()?.string())
        } catch (e: SocketTimeoutException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            throw NetworkSocketTimeoutException(e.message)
        }  catch (e: ConnectException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            throw NetworkSocketTimeoutException(e.message)
        } catch (e: UnknownHostException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            throw NetworkSocketTimeoutException(e.message)
        }
    }

    /**
     * Same mapping as getUser; the DevolutionsResponse is returned exactly as the api produced it.
     */
    override suspend fun getDevolutions(): DevolutionsResponse {
        try {
            return api.getDevolutions()
        } catch (e: HttpException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            throw NetworkException(e.code(), e.response()?.errorBody()?.string())
        } catch (e: SocketTimeoutException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            throw NetworkSocketTimeoutException(e.message)
        }  catch (e: ConnectException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            throw NetworkSocketTimeoutException(e.message)
        } catch (e: UnknownHostException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            throw NetworkSocketTimeoutException(e.message)
        }
    }

    /**
     * Makes two requests in order: getUser for the id, then sendPayload. A failure in either is
     * mapped by the same catch blocks, and if getUser fails nothing is sent.
     */
    override suspend fun sendPhotos(payload: IdValidationPayload): Photo {
        try {
            // A new Moshi instance is built on every call. The payload is serialized by reflection
            // with KotlinJsonAdapterFactory, which honours its @Json names.
            val jsonAdapter = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(IdValidationPayload::class.java)
            // Serialization runs before any request, so a payload Moshi cannot encode throws
            // before the network is touched, and that exception is not among those caught below.
            val json = jsonAdapter.toJson(payload)
            // The id comes from a live getUser call rather than a stored value, so each photo
            // upload costs an extra round trip.
            val userId = api.getUser().id
            // The payload is encrypted with the bare JWT followed by the user id
            val encryptedPayload = Utils.encryptAES(json, apiAuthStorage.getJWT().replace("JWT ", "") + userId)
            // The replace drops every "JWT " occurrence, so a stored token "JWT abc" with user id
            // 42 gives the key "abc42". The encrypted text goes to sendPayload as the only map
            // entry, under "data".
            return api.sendPayload(mutableMapOf<String, String>().apply { put("data", encryptedPayload) })
        } catch (e: HttpException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            throw NetworkException(e.code(), e.response()?.errorBody()?.string())
        } catch (e: SocketTimeoutException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            throw NetworkSocketTimeoutException(e.message)
        }  catch (e: ConnectException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            throw NetworkSocketTimeoutException(e.message)
        } catch (e: UnknownHostException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            throw NetworkSocketTimeoutException(e.message)
        }
    }

    /**
     * Returns the DniLimit from the api; as elsewhere, only the four listed exception types are
     * recorded and converted.
     */
    override suspend fun checkLimit(): DniLimit {
        try {
            return api.checkLimit()
        } catch (e: HttpException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            throw NetworkException(e.code(), e.response()?.errorBody()?.string())
        } catch (e: SocketTimeoutException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            throw NetworkSocketTimeoutException(e.message)
        }  catch (e: ConnectException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            throw NetworkSocketTimeoutException(e.message)
        } catch (e: UnknownHostException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            throw NetworkSocketTimeoutException(e.message)
        }
    }

    /**
     * Delegates to api.getHistory, whose name differs from this method's. The list is returned as
     * received, including when it is empty.
     */
    override suspend fun getProductsHistory(): List<ProductHistory> {
        try {
            return api.getHistory()
        } catch (e: HttpException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            throw NetworkException(e.code(), e.response()?.errorBody()?.string())
        } catch (e: SocketTimeoutException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            throw NetworkSocketTimeoutException(e.message)
        } catch (e: ConnectException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            throw NetworkSocketTimeoutException(e.message)
        } catch (e: UnknownHostException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            throw NetworkSocketTimeoutException(e.message)
        }
    }

    /**
     * The last of the pass-through calls. Its catch blocks match the others, so any change to the
     * error mapping must be repeated in every method.
     */
    override suspend fun getScore(): Score {
        try {
            return api.getScore()
        } catch (e: HttpException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            throw NetworkException(e.code(), e.response()?.errorBody()?.string())
        } catch (e: SocketTimeoutException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            throw NetworkSocketTimeoutException(e.message)
        } catch (e: ConnectException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            throw NetworkSocketTimeoutException(e.message)
        } catch (e: UnknownHostException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            throw NetworkSocketTimeoutException(e.message)
        }
    }
}
