/*
 * Plan record with id, code, name and separate integer price and final price, all non-null.
 */
package co.com.nornevan.model.membership

data class MembershipPlan(val id:Int, val code: Int, val name: String, val price: Int, val finalPrice: Int)
