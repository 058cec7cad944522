/*
 * Wraps each ReloadApi call so that network failures reach callers as the app's own exception
 * types, with each failure first recorded in Crashlytics. An HttpException becomes a
 * NetworkException carrying the status code and error body. A socket timeout, a refused connection
 * or an unknown host all become NetworkSocketTimeoutException with the original message. Other
 * exceptions pass through untouched. doReload also opens a Pusher client and subscribes to the
 * reload channel, then sends the request and suspends until the channel event or the client's
 * timer completes the result.
 */
package co.com.nornevan.network.service.reload

import co.com.nornevan.network.service.exceptions.NetworkException
import co.com.nornevan.network.service.exceptions.NetworkSocketTimeoutException
import co.com.nornevan.network.service.loan.model.ProductCompliance
import co.com.nornevan.network.service.reload.model.NewReload
import co.com.nornevan.network.service.reload.model.NewReloadResponse
import co.com.nornevan.network.service.reload.model.Reload
import co.com.nornevan.network.service.reload.model.ReloadOffer
import co.com.nornevan.network.service.reload.model.ReloadPackageType
import co.com.nornevan.network.service.reload.model.ReloadProvider

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.CompletableDeferred

import retrofit2.HttpException

/**
 * The class holds no state beyond api, so its methods can be called in any order; doReload builds
 * its own PusherClient on each call.
 */
class ReloadService(private val api: ReloadApi) : ReloadNetworkProvider {
    override suspend fun getProviders(): List<ReloadProvider> = try {
        // Only this method unwraps a results field; the other methods return the api value as it
        // comes.
        api.getProviders().results
    } catch (e: HttpException) {
        FirebaseCrashlytics.getInstance().recordException(e)
        // The error body string is null when there is no response or no body. Reading it consumes
        // the body, so it can be read only this once.
        throw NetworkException(e.code(), e.response()?.errorBody()?.string())
    } catch (e: SocketTimeoutException) {
        FirebaseCrashlytics.getInstance().recordException(e)
        // Timeouts, refused connections and unknown hosts all map to this one type, so callers
        // cannot tell a slow server from having no connectivity.
        throw NetworkSocketTimeoutException(e.message)
    } catch (e: ConnectException) {
        FirebaseCrashlytics.getInstance().recordException(e)
        throw NetworkSocketTimeoutException(e.message)
    } catch (e: UnknownHostException) {
        FirebaseCrashlytics.getInstance().recordException(e)
        throw NetworkSocketTimeoutException(e.message)
    }

    /**
     * Same translation as getProviders; the id goes unchanged to api.getPackagesByOperator.
     */
    override suspend fun getPackagesByProvider(id: Int): List<ReloadPackageType> = try {
        api.getPackagesByOperator(id)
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

    /**
     * The code string is passed as is; an empty or unknown code is left to the server to answer
     * with an HTTP error.
     */
    override suspend fun getOffersPackage(codigo: String): ReloadOffer = try {
        api.getOffersPackage(codigo)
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

    /**
     * Returns the same ReloadOffer type as getOffersPackage but looks it up by the provider's
     * reload code.
     */
    override suspend fun getOffersAmount(providerReloadCode: Int): ReloadOffer = try {
        api.getOffersAmount(providerReloadCode)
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

    /**
     * Suspends until the server publishes the outcome on a per-user Pusher channel, so the caller
     * never receives the HTTP result itself. Null when no outcome arrives before the client's timer
     * ends.
     */
    override suspend fun doReload(reload: NewReload, userId: String): NewReloadResponse? {
        val client = PusherClient()
        // The same string serves as both channel and event name; for userId "42" it is
        // "recharge__completed__42".
        val channelEvent = "recharge__completed__$userId"
        client.connectPusher()
        return try {
            // The reload outcome is delivered through the Pusher channel, not the HTTP response.
            // The channel is subscribed before the request, so an outcome published at once is
            // not missed.
            val outcome = CompletableDeferred<NewReloadResponse?>()
            // A CompletableDeferred completes only once and ignores later calls, so whichever of
            // the timer or the event comes first decides the result.
            client.onTimeout = { outcome.complete(null) }
            // Clears any existing subscription under this name so the subscribe call that follows
            // starts fresh.
            client.pusher.unsubscribe(channelEvent)
            // The callback ignores the channel and event arguments and uses only the raw JSON
            // payload in data.
            client.pusher.subscribe(channelEvent).bind(channelEvent) { _, _, data ->
                client.countDown.cancel()
                // The connection is closed before completing, so the first completion event is
                // the one handed back.
                client.pusher.disconnect()
                // Gson maps the payload's JSON fields onto NewReloadResponse.
                val reloadResponse = Gson().fromJson(data, NewReloadResponse::class.java)
                outcome.complete(reloadResponse)
            }
            // The HTTP call's return value is discarded; the request only starts the server-side
            // work. Its failures are translated here and then reach the outer catch.
            try {
                api.doReload(reload)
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
            // Suspends until the event or the timeout completes outcome. If the coroutine is
            // cancelled here, the CancellationException is a Throwable too, so the client is also
            // cancelled.
            outcome.await()
        } catch (e: Throwable) {
            // Stop the Pusher client on any failure before propagating it.
            client.cancel()
            // The same exception object is rethrown, so translated types and cancellation reach
            // the caller unchanged.
            throw e
        }
    }

    /**
     * Fetches one reload by id with the same error translation as the other calls.
     */
    override suspend fun getReload(id: Int): Reload = try {
        api.getReload(id)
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

    /**
     * Same pattern: the compliance list from api is returned as is, and only the four caught
     * exception types are recorded and translated.
     */
    override suspend fun getCompliances(): List<ProductCompliance> = try {
        api.getCompliances()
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
