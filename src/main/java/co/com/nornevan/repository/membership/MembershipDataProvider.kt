/*
 * Declares the suspending membership operations a caller can request: reading the active plan and
 * active membership, listing the user's memberships, subscribing, and cancelling.
 * MembershipRepository implements it over a network provider.
 */
package co.com.nornevan.repository.membership

import co.com.nornevan.model.membership.ActiveMembership
import co.com.nornevan.model.membership.MembershipPlan
import co.com.nornevan.model.membership.MembershipSubscriptionPlan
import co.com.nornevan.model.membership.MembershipSubscriptionResult
import org.json.JSONException
import java.io.IOException

interface MembershipDataProvider {
    suspend fun getActivePlan(): MembershipPlan
    @Throws(IOException::class, JSONException::class)
    suspend fun getUserMemberships(): List<MembershipSubscriptionResult>
    suspend fun subscribePlan(membershipSubscriptionPlan: MembershipSubscriptionPlan): MembershipSubscriptionResult
    /**
     * The nullable return lets an implementation give back null; MembershipRepository narrows it
     * to non-null.
     */
    suspend fun cancelMembership(membershipId: Int): MembershipSubscriptionResult?
    suspend fun getActiveMembership(): ActiveMembership?
}
