/*
 * Classifies a product as a loan, membership or reload, parsed from text by getFromString and
 * written back as text by toString.
 */
package co.com.nornevan.model.history

import java.io.Serializable

sealed class ProductType : Serializable {
    val isLoan: Boolean get() = this is Loan
    val isReload: Boolean get() = this is Reload

    companion object {
        /**
         * Unknown text falls back to Loan, so Loan's own "loans" string still parses to Loan.
         */
        fun getFromString(str: String) = when (str) {
            "loan" -> Loan()
            "membership" -> Membership()
            "recharge" -> Reload()
            else -> Loan()
        }
    }

    class Loan : ProductType() {
        override fun toString(): String {
            return "loans"
        }
    }

    class Membership : ProductType() {
        override fun toString(): String {
            return "membership"
        }
    }

    class Reload : ProductType() {
        override fun toString(): String {
            return "recharge"
        }
    }
}
