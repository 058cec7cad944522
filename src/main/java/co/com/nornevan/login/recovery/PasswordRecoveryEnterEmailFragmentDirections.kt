/*
 * Provides the two argument-free navigation actions out of the email entry step, one to method
 * selection and one to the email error screen; callers reach them only through the companion.
 */
package co.com.nornevan.login.recovery

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import co.com.nornevan.login.R

class PasswordRecoveryEnterEmailFragmentDirections private constructor() {
    companion object {
        fun actionPasswordRecoveryStep1ToPasswordRecoverySelectMethodFragment():
                NavDirections =
            ActionOnlyNavDirections(R.id.action_passwordRecoveryStep1_to_passwordRecoverySelectMethodFragment)

        fun actionPasswordRecoveryStep1ToPasswordRecoveryEmailErrorFragment():
                NavDirections =
            ActionOnlyNavDirections(R.id.action_passwordRecoveryStep1_to_passwordRecoveryEmailErrorFragment)
    }
}
