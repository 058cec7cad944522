/*
 * Supplies the single navigation action from the second-picture screen back to the home fragment,
 * as an ActionOnlyNavDirections without arguments.
 */
package co.com.nornevan.dni.ui

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import co.com.nornevan.dni.R

class IdValidationSecondPictureFragmentDirections private constructor() {
    companion object {
        fun actionIdValidationSecondPictureFragmentToIdValidationHomeFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_idValidationSecondPictureFragment_to_idValidationHomeFragment)
    }
}
