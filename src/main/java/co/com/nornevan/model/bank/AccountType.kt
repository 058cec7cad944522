/*
 * Maps an optional integer code to a savings, current or empty account type, each with a display
 * label.
 */
package co.com.nornevan.model.bank

sealed class AccountType(val value: Int?) {
    companion object {
        /**
         * 0 gives Savings and 1 gives Current; null or any other code gives None, whose value is
         * null and whose label is empty.
         */
        fun getFromValue(value: Int?): AccountType {
            return when (value) {
                0 -> Savings()
                1 -> Current()
                else -> None()
            }
        }
    }

    class Savings : AccountType(0) {
        override fun toString(): String {
            return "Cuenta ahorros"
        }
    }

    class Current : AccountType(1) {
        override fun toString(): String {
            return "Cuenta corriente"
        }
    }

    class None : AccountType(null) {
        override fun toString(): String {
            return ""
        }
    }
}
