/*
 * Builds the navigation action from the no-bank-accounts screen to the add-bank-account screen. It
 * packs two booleans into a Bundle under the same keys and defaults that
 * LoanAddBankAccountArgs.fromBundle reads back.
 */
package co.com.nornevan.loan.bank

import android.os.Bundle
import androidx.navigation.NavDirections
import co.com.nornevan.loan.R

class NoBankAccountsFragmentDirections private constructor() {
    private data class ActionNoBankAccountsFragmentToAddBankAccountFragment(
        val finishActivity: Boolean = true,
        val showBannerNewBank: Boolean = false
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_noBankAccountsFragment_to_addBankAccountFragment

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putBoolean("finishActivity", this.finishActivity)
            result.putBoolean("showBannerNewBank", this.showBannerNewBank)
            return result
        }
    }

    companion object {
        fun actionNoBankAccountsFragmentToAddBankAccountFragment(
            finishActivity: Boolean = true,
            showBannerNewBank: Boolean = false
        ): NavDirections =
            ActionNoBankAccountsFragmentToAddBankAccountFragment(
                finishActivity,
                showBannerNewBank
            )
    }
}
