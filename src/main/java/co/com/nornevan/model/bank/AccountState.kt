/*
 * Maps integer codes to four serializable account states, each with a display label and a matching
 * intValue.
 */
package co.com.nornevan.model.bank

import java.io.Serializable

sealed class AccountState(val value: Int) : Serializable {
    companion object {
        /**
         * Codes 0, 1 and 2 map to their own states, and any other value falls back to Blocked: 7
         * gives Blocked, whose intValue is 3, so the original code is lost. Each call builds a new
         * instance and equals is not overridden, so compare results with is checks rather than ==.
         */
        fun getFromValue(value: Int): AccountState {
            return when (value) {
                0 -> Pending()
                1 -> Confirmed()
                2 -> Rejected()
                else -> Blocked()
            }
        }
    }

    abstract val intValue: Int

    class Pending : AccountState(0) {
        override val intValue: Int
            get() = 0

        override fun toString(): String {
            return "Pendiente"
        }
    }

    class Confirmed : AccountState(1) {
        override val intValue: Int
            get() = 1

        override fun toString(): String {
            return "Confirmada"
        }
    }

    class Rejected : AccountState(2) {
        override val intValue: Int
            get() = 2

        override fun toString(): String {
            return "Rechazada"
        }
    }

    class Blocked : AccountState(3) {
        override val intValue: Int
            get() = 3

        override fun toString(): String {
            return "Bloqueada"
        }
    }
}
