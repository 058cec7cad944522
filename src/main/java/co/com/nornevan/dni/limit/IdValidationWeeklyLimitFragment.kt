/*
 * Weekly-limit variant of the limit screen, reading its title and subtitle from string resources
 * on every access.
 */
package co.com.nornevan.dni.limit

import co.com.nornevan.dni.R

internal class IdValidationWeeklyLimitFragment : IdValidationLimitFragment() {

    override val title: String
        get() = getString(R.string.youve_reached_weekly_id_attempts)

    override val subtitle: String
        get() = getString(R.string.next_week_you_can_try_again)
}
