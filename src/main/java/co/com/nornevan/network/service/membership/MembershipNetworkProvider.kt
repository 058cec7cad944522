/*
 * Declares the membership operations a network layer offers, each a suspend call that may throw
 * IOException when the request fails.
 */
package co.com.nornevan.network.service.membership

import co.com.nornevan.network.service.membership.model.ActiveMembership
import co.com.nornevan.network.service.membership.model.MembershipSubscription
import co.com.nornevan.network.service.membership.model.MembershipSubscriptionResult
import co.com.nornevan.network.service.membership.model.Plan
import java.io.IOException

interface MembershipNetworkProvider {
    @Throws(IOException::class)
    suspend fun getActiveMembership(): ActiveMembership
    @Throws(IOException::class)
    suspend fun getActivePlan(): Plan
    @Throws(IOException::class)
    suspend fun subscribePlan(membershipSubscriptionPlan: MembershipSubscription): MembershipSubscriptionResult
    /**
     * Returns a plain list of memberships, with no wrapper.
     */
    @Throws(IOException::class)
    suspend fun getUserMemberships(): List<MembershipSubscriptionResult>
    /**
     * Takes only the membership id; no separate body value is passed.
     */
    @Throws(IOException::class)
    suspend fun cancelMembership(membershipId: Int): MembershipSubscriptionResult
}
