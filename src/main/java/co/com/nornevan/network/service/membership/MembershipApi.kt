/*
 * Declares the membership REST endpoints for Retrofit, which generates the implementation; each
 * suspend call returns the parsed body, with paths resolved against the client's base URL.
 */
package co.com.nornevan.network.service.membership

import co.com.nornevan.network.service.ResponseWrapper
import co.com.nornevan.network.service.membership.model.ActiveMembership
import co.com.nornevan.network.service.membership.model.MembershipSubscription
import co.com.nornevan.network.service.membership.model.MembershipSubscriptionResult
import co.com.nornevan.network.service.membership.model.Plan
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.Path

interface MembershipApi {
    @GET("v1/memberships/active-membership/")
    suspend fun getActiveMembership(): ActiveMembership

    @GET("v1/memberships/active-plan/")
    suspend fun getActivePlan(): Plan

    /**
     * The list comes inside a ResponseWrapper, while the POST to this same path returns a single
     * result.
     */
    @GET("v1/memberships/memberships/")
    suspend fun getMemberships(): ResponseWrapper<List<MembershipSubscriptionResult>>

    @POST("v1/memberships/memberships/")
    suspend fun subscribe(@Body subscription: MembershipSubscription): MembershipSubscriptionResult

    /**
     * The membership id goes both into the path and, as a bare integer, into the PATCH body.
     */
    @HTTP(method = "PATCH", path = "v1/memberships/memberships/{id}/cancel/", hasBody = true)
    suspend fun cancelMembership(
        @Path("id") membershipId: Int,
        @Body id: Int
    ): MembershipSubscriptionResult
}
