/*
 * Holds a nullable id, an integer plan and optional MembershipPlan details, any of which may be
 * absent.
 */
package co.com.nornevan.model.membership

data class MembershipSubscriptionResult(val id: Int?, val plan: Int?, val planData: MembershipPlan?)
