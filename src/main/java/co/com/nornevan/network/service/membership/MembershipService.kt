/*
 * Forwards each membership request to MembershipApi and turns its failures into the app's own
 * network exceptions. Each of the five methods calls the api once, returns its result, and on a
 * caught failure records the exception in Crashlytics and then rethrows a translated one. The only
 * state is the injected api, so calls are independent and need no order.
 */
package co.com.nornevan.network.service.membership

import co.com.nornevan.network.service.exceptions.NetworkException
import co.com.nornevan.network.service.exceptions.NetworkSocketTimeoutException
import co.com.nornevan.network.service.membership.model.ActiveMembership
import co.com.nornevan.network.service.membership.model.MembershipSubscription
import co.com.nornevan.network.service.membership.model.MembershipSubscriptionResult
import co.com.nornevan.network.service.membership.model.Plan

import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import retrofit2.HttpException

class MembershipService(
    private val api: MembershipApi
) : MembershipNetworkProvider {

    override suspend fun getActivePlan(): Plan {
        // Only these four exception types are caught. Any other failure, including other
        // IOException subclasses, passes through without being recorded or translated.
        try {
            return api.getActivePlan()
        } catch (e: HttpException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            // The HTTP status code and the raw error body text go into NetworkException. If there
            // is no response or no error body, the text is null. Reading the body with string()
            // consumes it, so it cannot be read a second time.
            throw NetworkException(e.code(), e.response()?.errorBody()?.string())
        } catch (e: SocketTimeoutException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            // A read or connect timeout becomes NetworkSocketTimeoutException and keeps only the
            // original message.
            throw NetworkSocketTimeoutException(e.message)
        } catch (e: ConnectException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            // A refused connection is mapped to the same timeout exception, so callers can tell it
            // apart from a real timeout only by its message.
            throw NetworkSocketTimeoutException(e.message)
        } catch (e: UnknownHostException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            // A host name that cannot be resolved, as when the device is offline, is also reported
            // as a timeout.
            throw NetworkSocketTimeoutException(e.message)
        }
    }

    override suspend fun getUserMemberships(): List<MembershipSubscriptionResult> {
        try {
            val result = api.getMemberships()
            // Only the results field of the api's response is returned to the caller.
            return result.results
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

    override suspend fun subscribePlan(membershipSubscriptionPlan: MembershipSubscription): MembershipSubscriptionResult {
        try {
            // The subscription is passed to the api unchanged, and the api's result is returned as
            // is.
            return api.subscribe(membershipSubscriptionPlan)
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

    override suspend fun cancelMembership(membershipId: Int): MembershipSubscriptionResult {
        try {
            // The same membershipId is passed as both arguments of api.cancelMembership.
            return api.cancelMembership(membershipId, membershipId)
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

    override suspend fun getActiveMembership(): ActiveMembership {
        try {
            // Failures here go through the same record-then-translate handling as in the other
            // methods.
            return api.getActiveMembership()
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
