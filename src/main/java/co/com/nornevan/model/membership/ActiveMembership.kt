/*
 * Describes a membership whose id, bank data, Float final price and two date strings may each be
 * null.
 */
package co.com.nornevan.model.membership

import co.com.nornevan.model.bank.BankAccountData

data class ActiveMembership(
    val id: Int?,
    val bankAccountData: BankAccountData?,
    val finalPrice: Float?,
    val nextExpiryDate: String?,
    val dateFrom: String?
)
