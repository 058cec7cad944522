/*
 * Holds membership limits and price; zero and empty defaults give an empty instance.
 */
package co.com.nornevan.loan

data class MembershipDetail(
    val maxAmount: Float = 0F,
    val tna: Float = 0F,
    val maxInstallments: Int = 0,
    val expirationDate: String = "",
    val price: Float = 0F
)
