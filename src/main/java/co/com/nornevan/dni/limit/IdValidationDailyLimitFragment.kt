/*
 * Daily-limit variant of the limit screen; both of its texts come from string resources each time
 * they are read.
 */
package co.com.nornevan.dni.limit

import co.com.nornevan.dni.R

internal class IdValidationDailyLimitFragment : IdValidationLimitFragment() {

    override val title: String
        get() = getString(R.string.youve_reached_max_id_daily_attempts)

    override val subtitle: String
        get() = getString(R.string.tomorrow_you_can_try_again)
}
