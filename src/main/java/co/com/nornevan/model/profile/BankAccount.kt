/*
 * Serializable bank account record whose boolean getters test which AccountState subtype the
 * nullable state holds.
 */
package co.com.nornevan.model.profile

import co.com.nornevan.model.bank.AccountState
import co.com.nornevan.model.bank.AccountType
import co.com.nornevan.model.bank.Bank

import java.io.Serializable

data class BankAccount(
        val id: Int,
        val bank: Bank? = null,
        val last4: String = "",
        val accountType: AccountType? = null,
        val state: AccountState? = null
) : Serializable {
    /**
     * With a null state, all four of these getters return false.
     */
    val isConfirmed get() = state is AccountState.Confirmed
    val isRejected get() = state is AccountState.Rejected
    val isPending get() = state is AccountState.Pending
    val isBlocked get() = state is AccountState.Blocked
}
