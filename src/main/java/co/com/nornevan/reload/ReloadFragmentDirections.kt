/*
 * Supplies the reload flow's navigation actions, each wrapping an argument-free action id in
 * ActionOnlyNavDirections for a fragment to hand to a NavController. The action names trace the
 * flow: phone number, operator, reload type, then package and detail or configuration, then bank
 * selection or adding a bank, confirmation and signature.
 */
package co.com.nornevan.reload

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

/**
 * The private constructor leaves the companion functions as the only way to obtain these
 * directions.
 */
class ReloadFragmentDirections private constructor() {
    companion object {
        fun actionPhoneNumberToSelectOperator(): NavDirections =
            ActionOnlyNavDirections(R.id.action_reload__phoneNumber_to_selectOperator)

        fun actionSelectOperatorToReloadType(): NavDirections =
            ActionOnlyNavDirections(R.id.action_reload__selectOperator_to_reloadType)

        fun actionReloadTypeToPackage(): NavDirections =
            ActionOnlyNavDirections(R.id.action_reload__type_to_package)

        fun actionSelectBankToAddBank(): NavDirections =
            ActionOnlyNavDirections(R.id.action_reload__selectBank_to_addBank)

        /**
         * Selecting an existing bank and adding a new one reach confirmation through separate
         * actions.
         */
        fun actionSelectBankToConfirmation(): NavDirections =
            ActionOnlyNavDirections(R.id.action_reload__selectBank_to_confirmation)

        fun actionSelectPackageToDetail(): NavDirections =
            ActionOnlyNavDirections(R.id.action_reload__selectPackage_to_detail)

        fun actionDetailToSelectBank(): NavDirections = ActionOnlyNavDirections(R.id.action_reload__detail_to_selectBank)

        /**
         * Configuration reaches bank selection through its own action, apart from the detail path.
         */
        fun actionConfigurationToBank(): NavDirections =
            ActionOnlyNavDirections(R.id.action_reload__configuration_to_bank)

        fun actionAddBankToConfirmation(): NavDirections =
            ActionOnlyNavDirections(R.id.action_reload__addBank_to_confirmation)

        fun actionConfirmationToSignature(): NavDirections =
            ActionOnlyNavDirections(R.id.action_reload__confirmation_to_signature)

        fun actionTypeToConfiguration(): NavDirections =
            ActionOnlyNavDirections(R.id.action_reload__type_to_configuration)
    }
}
