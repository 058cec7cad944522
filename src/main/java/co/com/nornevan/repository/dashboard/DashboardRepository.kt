/*
 * Keeps one in-memory copy of the dashboard data fetched through the network provider and answers
 * every query from that copy without calling the network again. fetchDashboardInformation must
 * complete successfully before any query; until then the non-null assertion in getInformation
 * throws a NullPointerException, which none of the NetworkException handlers translate. Loan and
 * reload availability combine several cached fields with notOverdue, hasCredit and
 * pendingValidations.
 */
package co.com.nornevan.repository.dashboard

import co.com.nornevan.model.product.ProductCompliance
import co.com.nornevan.network.service.dashboard.DashboardNetworkProvider
import co.com.nornevan.network.service.dashboard.model.DashboardInformation
import co.com.nornevan.network.service.exceptions.NetworkException
import co.com.nornevan.repository.exception.FieldException
import co.com.nornevan.repository.exception.ForbiddenException
import co.com.nornevan.repository.exception.UnknownException
import com.google.firebase.crashlytics.FirebaseCrashlytics

class DashboardRepository(
    private val networkProvider: DashboardNetworkProvider,
) : DashboardDataProvider {

    /**
     * Latest snapshot from a successful fetch; null until then, and left unchanged if a later
     * fetch throws, so queries keep answering from the older data.
     */
    private var dashboardInformation: DashboardInformation? = null

    override suspend fun fetchDashboardInformation(forceRefresh: Boolean) {
        try {
            // The field is assigned only after the call returns, so a failing request never clears
            // the previous snapshot.
            dashboardInformation = networkProvider.getDashboardInformation()
        } catch (e: NetworkException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            // Translation repeated in every method: a bad request becomes a FieldException built
            // from the error's key/value pair (first as key, second as value), a forbidden
            // response becomes ForbiddenException, and any other network failure becomes
            // UnknownException, after logging locally and to Crashlytics.
            when {
                e.isBadRequest() -> e.errorAsKeyValue.let { throw FieldException(it.first, it.second) }
                e.isForbidden() -> throw ForbiddenException()
                else -> throw UnknownException()
            }
        }
    }

    override suspend fun checkOverdueAmount(): Float {
        try {
            // Any nonzero converted amount, even a fraction such as 0.5, makes notOverdue false
            // and so blocks both loans and reloads.
            return getInformation().overdueAmount.toFloat()
        } catch (e: NetworkException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            when {
                e.isBadRequest() -> e.errorAsKeyValue.let { throw FieldException(it.first, it.second) }
                e.isForbidden() -> throw ForbiddenException()
                else -> throw UnknownException()
            }
        }
    }

    override suspend fun isValidatingCC(): Boolean {
        try {
            // True only for the exact state "on_revision"; that state is also one of the five that
            // pendingValidations counts as a pending national ID, so a true result here means
            // nationalId is pending too.
            return getInformation().nationalIdState == "on_revision"
        } catch (e: NetworkException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            when {
                e.isBadRequest() -> e.errorAsKeyValue.let { throw FieldException(it.first, it.second) }
                e.isForbidden() -> throw ForbiddenException()
                else -> throw UnknownException()
            }
        }
    }

    override suspend fun loanOfferMaxAmount(): Float {
        try {
            // Reports the credit line only when loans are offered, e.g. loans true and
            // creditLineAmount 500 gives 500F, loans false gives 0F; overdue debt and pending
            // validations are not considered, unlike loanIsAvailable.
            return if (getInformation().productsAvailable.loans) getInformation().creditLineAmount.toFloat() else 0F
        } catch (e: NetworkException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            when {
                e.isBadRequest() -> e.errorAsKeyValue.let { throw FieldException(it.first, it.second) }
                e.isForbidden() -> throw ForbiddenException()
                else -> throw UnknownException()
            }
        }
    }

    override suspend fun loanIsAvailable(): Boolean {
        try {
            // All four checks must hold and are evaluated left to right with short-circuiting:
            // loans offered, zero overdue amount, a positive credit line and no pending national
            // ID. For instance, overdueAmount 20 returns false before the credit line or
            // validations are looked at.
            return getInformation().productsAvailable.loans && notOverdue() && hasCredit() && !pendingValidations().nationalId
        } catch (e: NetworkException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            when {
                e.isBadRequest() -> e.errorAsKeyValue.let { throw FieldException(it.first, it.second) }
                e.isForbidden() -> throw ForbiddenException()
                else -> throw UnknownException()
            }
        }
    }

    override suspend fun reloadIsAvailable(): Boolean {
        try {
            // Unlike loans, reloads need no credit line and test hasPendingBaseValidations on the
            // compliance object rather than only its nationalId flag.
            return getInformation().productsAvailable.reloads && notOverdue() && !pendingValidations().hasPendingBaseValidations()
        } catch (e: NetworkException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            when {
                e.isBadRequest() -> e.errorAsKeyValue.let { throw FieldException(it.first, it.second) }
                e.isForbidden() -> throw ForbiddenException()
                else -> throw UnknownException()
            }
        }
    }

    /**
     * Exact float equality: only an amount that converts to exactly 0F counts as not overdue.
     */
    private fun notOverdue() = getInformation().overdueAmount.toFloat() == 0F

    /**
     * Strictly positive check, so a zero or negative credit line both count as no credit.
     */
    private fun hasCredit() = getInformation().creditLineAmount.toFloat() > 0F

    override suspend fun pendingValidations(): ProductCompliance {
        try {
            // Each flag in the result is true when that item still needs validation, so the cached
            // valid and active values are inverted; nationalId is true for any of the five listed
            // states and false for every other value.
            val info = getInformation()
            return ProductCompliance(
                email = !info.emailIsValid,
                phone = !info.phoneIsValid,
                nationalId = info.nationalIdState == "missing" ||
                        info.nationalIdState ==
                        "pending" ||
                        info.nationalIdState == "manually_rejected" ||
                        info.nationalIdState == "rejected" ||
                        info.nationalIdState == "on_revision",
                address = !info.hasActiveAddress,
            )
        } catch (e: NetworkException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            when {
                e.isBadRequest() -> e.errorAsKeyValue.let { throw FieldException(it.first, it.second) }
                e.isForbidden() -> throw ForbiddenException()
                else -> throw UnknownException()
            }
        }
    }

    override suspend fun hasProducts(): Boolean {
        try {
            // Returns the cached hasDevolutions flag unchanged; no other field is consulted.
            return getInformation().hasDevolutions
        } catch (e: NetworkException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            when {
                e.isBadRequest() -> e.errorAsKeyValue.let { throw FieldException(it.first, it.second) }
                e.isForbidden() -> throw ForbiddenException()
                else -> throw UnknownException()
            }
        }
    }

    override suspend fun scoreIsApproved(): Boolean {
        try {
            return getInformation().scoreIsApproved
        } catch (e: NetworkException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            when {
                e.isBadRequest() -> e.errorAsKeyValue.let { throw FieldException(it.first, it.second) }
                e.isForbidden() -> throw ForbiddenException()
                else -> throw UnknownException()
            }
        }
    }

    /**
     * May return null, which callers need to handle as a third answer besides true and false.
     */
    override suspend fun hasActiveLoan(): Boolean? {
        try {
            return getInformation().hasActiveLoan
        } catch (e: NetworkException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            when {
                e.isBadRequest() -> e.errorAsKeyValue.let { throw FieldException(it.first, it.second) }
                e.isForbidden() -> throw ForbiddenException()
                else -> throw UnknownException()
            }
        }
    }

    override suspend fun nextExpiryDate(): String? {
        try {
            // Passed through as the cached string, without parsing or formatting.
            return getInformation().nextExpiryDate
        } catch (e: NetworkException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            when {
                e.isBadRequest() -> e.errorAsKeyValue.let { throw FieldException(it.first, it.second) }
                e.isForbidden() -> throw ForbiddenException()
                else -> throw UnknownException()
            }
        }
    }

    override suspend fun hasMembership(): Boolean {
        try {
            return getInformation().hasMembership
        } catch (e: NetworkException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            when {
                e.isBadRequest() -> e.errorAsKeyValue.let { throw FieldException(it.first, it.second) }
                e.isForbidden() -> throw ForbiddenException()
                else -> throw UnknownException()
            }
        }
    }

    /**
     * Every query and both private helpers read the snapshot only through this function, so it is
     * the single place where an unfetched state surfaces.
     */
    private fun getInformation() = try {
        dashboardInformation!!
    } catch (e: NetworkException) {
        e.printStackTrace()
        FirebaseCrashlytics.getInstance().recordException(e)
        when {
            e.isBadRequest() -> e.errorAsKeyValue.let { throw FieldException(it.first, it.second) }
            e.isForbidden() -> throw ForbiddenException()
            else -> throw UnknownException()
        }
    }
}
