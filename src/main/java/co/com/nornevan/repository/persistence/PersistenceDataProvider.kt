/*
 * Declares four persisted boolean flags, plus a clear operation that resets them.
 */
package co.com.nornevan.repository.persistence

interface PersistenceDataProvider {

    var hasRatedAppFlag: Boolean

    var showRateAppFlag: Boolean

    var hasShownLoanOnBoard: Boolean

    var hasRegisteredFirstScoreEvent: Boolean

    fun clear()
}
