/*
 * Builds the navigation actions that leave the home fragment, toward the cannot-scan,
 * second-picture, daily-limit and weekly-limit destinations.
 */
package co.com.nornevan.dni.ui

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import co.com.nornevan.dni.R

/**
 * The private constructor leaves the companion factories as the only entry point. Each factory
 * returns an argument-free ActionOnlyNavDirections for its action id.
 */
class IdValidationHomeFragmentDirections private constructor() {
    companion object {
        fun actionIdValidationHomeFragmentToIdValidationNotAbleToScan(): NavDirections =
            ActionOnlyNavDirections(R.id.action_idValidationHomeFragment_to_idValidationNotAbleToScan)

        fun actionIdValidationHomeFragmentToIdValidationSecondPictureFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_idValidationHomeFragment_to_idValidationSecondPictureFragment)

        fun actionIdValidationHomeFragmentToIdValidationDailyLimitFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_idValidationHomeFragment_to_idValidationDailyLimitFragment)

        fun actionIdValidationHomeFragmentToIdValidationWeeklyLimitFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_idValidationHomeFragment_to_idValidationWeeklyLimitFragment)
    }
}
