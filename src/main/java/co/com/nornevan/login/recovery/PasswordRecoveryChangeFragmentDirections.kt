/*
 * Provides three argument-free navigation actions out of the password change screen: to the first
 * recovery step, the broken-link screen and the success screen. Each wraps an action id in
 * ActionOnlyNavDirections, and the private constructor leaves the companion as the only access.
 */
package co.com.nornevan.login.recovery

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import co.com.nornevan.login.R

class PasswordRecoveryChangeFragmentDirections private constructor() {
  companion object {
    fun actionPasswordRecoveryChangeFragmentToPasswordRecoveryStep1(): NavDirections =
        ActionOnlyNavDirections(R.id.action_passwordRecoveryChangeFragment_to_passwordRecoveryStep1)

    fun actionPasswordRecoveryChangeFragmentToPasswordRecoveryBrokenLinkFragment():
        NavDirections =
        ActionOnlyNavDirections(R.id.action_passwordRecoveryChangeFragment_to_passwordRecoveryBrokenLinkFragment)

    fun actionPasswordRecoveryChangeFragmentToPasswordRecoverySuccessFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_passwordRecoveryChangeFragment_to_passwordRecoverySuccessFragment)
  }
}
