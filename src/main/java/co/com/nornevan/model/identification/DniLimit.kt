/*
 * Holds two flags: whether the daily limit and the weekly limit are exceeded.
 */
package co.com.nornevan.model.identification

data class DniLimit(
    var exceedsDailyLimit: Boolean,
    var exceedsWeeklyLimit: Boolean
)
