/*
 * Serializable boolean compliance flags, all defaulting to false.
 */
package co.com.nornevan.model.product

import java.io.Serializable

data class ProductCompliance(
    val terms: Boolean = false,
    val email: Boolean = false,
    val profile: Boolean = false,
    val phone: Boolean = false,
    val nationalId: Boolean = false,
    val bank: Boolean = false,
    val loanActive: Boolean = false,
    val termsGeneral: Boolean = false,
    val activeMembership: Boolean = false,
    val expiredMembership: Boolean = false,
    val address: Boolean = false
) : Serializable {
    /**
     * True when any of the five base flags is set; terms, bank, loan and membership flags are
     * ignored.
     */
    fun hasPendingBaseValidations() = email || profile || phone || nationalId || address
}
