/*
 * Builds argument-free navigation actions for the active-membership flow: detail to cancel screen,
 * then cancel to the canceled confirmation. The private constructor leaves the companion as the
 * only entry.
 */
package co.com.nornevan.membership.ui.activeMembership

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import co.com.nornevan.membership.R

class ActiveMembershipFragmentDirections private constructor() {
    companion object {
        fun actionDetailToCancelFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_membershipDetail_to_cancelMembershipFragment)

        fun actionCancelToCanceledFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_cancelMembership_to_membershipCanceledFragment)
    }
}
