/*
 * Supplies the single navigation action from the cannot-scan screen back to the home fragment,
 * carrying no arguments.
 */
package co.com.nornevan.dni.ui

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import co.com.nornevan.dni.R

class IdValidationNotAbleToScanDirections private constructor() {
    companion object {
        fun actionIdValidationNotAbleToScanToIdValidationHomeFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_idValidationNotAbleToScan_to_idValidationHomeFragment)
    }
}
