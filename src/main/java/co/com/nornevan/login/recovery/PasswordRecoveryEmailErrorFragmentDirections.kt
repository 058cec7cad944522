/*
 * Wraps the one navigation action from the email error screen back to the first recovery step as
 * argument-free NavDirections, reached only through the companion.
 */
package co.com.nornevan.login.recovery

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import co.com.nornevan.login.R

class PasswordRecoveryEmailErrorFragmentDirections private constructor() {
    companion object {
        fun actionPasswordRecoveryEmailErrorFragmentToPasswordRecoveryStep1():
                NavDirections =
            ActionOnlyNavDirections(R.id.action_passwordRecoveryEmailErrorFragment_to_passwordRecoveryStep1)
    }
}
