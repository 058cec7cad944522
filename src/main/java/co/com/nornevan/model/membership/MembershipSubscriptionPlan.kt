/*
 * Pairs a nullable integer bank_account with a nullable signature string.
 */
package co.com.nornevan.model.membership

data class MembershipSubscriptionPlan(val bank_account: Int?, val signature: String?)
