/*
 * Builds the single argument-free navigation action from the broken-link screen to the first
 * recovery step; the private constructor leaves only the companion factory.
 */
package co.com.nornevan.login.recovery

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import co.com.nornevan.login.R

class PasswordRecoveryBrokenLinkFragmentDirections private constructor() {
  companion object {
    fun actionPasswordRecoveryBrokenLinkFragmentToPasswordRecoveryStep1(): NavDirections =
        ActionOnlyNavDirections(R.id.action_passwordRecoveryBrokenLinkFragment_to_passwordRecoveryStep1)
  }
}
