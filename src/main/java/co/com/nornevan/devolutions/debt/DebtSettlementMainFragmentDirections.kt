/*
 * Builds navigation actions without arguments for the settlement menu; each factory wraps one
 * action id in ActionOnlyNavDirections, and the private constructor leaves the companion as the
 * only entry point.
 */
package co.com.nornevan.devolutions.debt

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import co.com.nornevan.devolutions.R

class DebtSettlementMainFragmentDirections private constructor() {
  companion object {
    fun actionMainToTransfer(): NavDirections =
        ActionOnlyNavDirections(R.id.action_Main_to_Transfer)

    fun actionMainToBaloto(): NavDirections = ActionOnlyNavDirections(R.id.action_Main_to_Baloto)

    fun actionMainToBancolombia(): NavDirections =
        ActionOnlyNavDirections(R.id.action_Main_to_Bancolombia)
  }
}
