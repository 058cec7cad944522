/*
 * Holds a reload's compliance results: the general product check, three limit checks with
 * messages, and a flag for an ID under review.
 */
package co.com.nornevan.model.reload

import co.com.nornevan.model.product.ProductCompliance
import co.com.nornevan.model.product.SingleProductComplianceWithMessage
import java.io.Serializable

data class ReloadProductCompliance(
    val productCompliance: ProductCompliance,
    val hasReachedDailyLimit: SingleProductComplianceWithMessage,
    val hasReachedMonthlyLimit: SingleProductComplianceWithMessage,
    val phoneBelongsToMoreThanOneUser: SingleProductComplianceWithMessage,
    val idIsBeingReviewed: Boolean
) : Serializable {
    /**
     * Daily, then monthly, then shared-phone: the first failing check's message wins; null when
     * none fail.
     */
    fun getLimitMessage(): String? = when {
        hasReachedDailyLimit.notValid -> hasReachedDailyLimit.message
        hasReachedMonthlyLimit.notValid -> hasReachedMonthlyLimit.message
        phoneBelongsToMoreThanOneUser.notValid -> phoneBelongsToMoreThanOneUser.message
        else -> null
    }
}
