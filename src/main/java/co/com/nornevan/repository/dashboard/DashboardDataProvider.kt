/*
 * Declares the dashboard queries the app reads: one call loads the dashboard data, and the others
 * answer yes/no, amount, compliance and date questions from it, all as suspend functions for
 * coroutine callers.
 */
package co.com.nornevan.repository.dashboard

import co.com.nornevan.model.product.ProductCompliance

interface DashboardDataProvider {

    suspend fun fetchDashboardInformation(forceRefresh: Boolean = false)

    suspend fun checkOverdueAmount(): Float

    suspend fun isValidatingCC(): Boolean

    suspend fun loanOfferMaxAmount(): Float

    suspend fun loanIsAvailable(): Boolean

    suspend fun reloadIsAvailable(): Boolean

    suspend fun pendingValidations(): ProductCompliance

    suspend fun hasProducts(): Boolean

    suspend fun scoreIsApproved(): Boolean

    suspend fun hasActiveLoan(): Boolean?

    suspend fun nextExpiryDate(): String?

    suspend fun hasMembership(): Boolean
}
