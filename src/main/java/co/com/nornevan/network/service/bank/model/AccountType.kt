/*
 * Savings and Current print their numeric codes, 0 and 1, through toString.
 */
package co.com.nornevan.network.service.bank.model

sealed class AccountType(private val value: Int) {

    class Savings: AccountType(0)
    class Current: AccountType(1)

    override fun toString(): String {
        return value.toString()
    }
}
