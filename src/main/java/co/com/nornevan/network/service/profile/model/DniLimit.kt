/*
 * Reports whether the daily and weekly limits returned by checkLimit are exceeded.
 */
package co.com.nornevan.network.service.profile.model

import com.squareup.moshi.Json

data class DniLimit(
	@Json(name = "exceeds_daily_limit")
	val exceedsDailyLimit: Boolean,

	@Json(name = "exceeds_weekly_limit")
	val exceedsWeeklyLimit: Boolean,
)
