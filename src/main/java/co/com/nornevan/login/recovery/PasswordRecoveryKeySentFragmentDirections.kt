/*
 * Navigation directions for the key-sent screen. Its one action is an ActionOnlyNavDirections, so
 * it carries the action id but no arguments.
 */
package co.com.nornevan.login.recovery

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import co.com.nornevan.login.R

class PasswordRecoveryKeySentFragmentDirections private constructor() {
  companion object {
    fun actionPasswordRecoverySelectMethodFragmentToPasswordRecoveryStep1(): NavDirections =
        ActionOnlyNavDirections(R.id.action_passwordRecoverySelectMethodFragment_to_passwordRecoveryStep1)
  }
}
