/*
 * Wraps a product compliance value with flags telling whether the daily and monthly loan limits
 * are reached.
 */
package co.com.nornevan.model.loan

import co.com.nornevan.model.product.ProductCompliance
import java.io.Serializable

data class LoanProductCompliance(
    val productCompliance: ProductCompliance,
    val hasReachedDailyLoanLimit: Boolean,
    val hasReachedMonthlyLoanLimit: Boolean
) : Serializable
