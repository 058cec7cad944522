/*
 * Holds the two boolean navigation arguments of the add-bank-account screen and converts them to
 * and from a Bundle keyed "finishActivity" and "showBannerNewBank". toBundle always writes both
 * keys. fromBundle reads each key only when it is present and otherwise uses the constructor
 * defaults, so a Bundle from toBundle rebuilds an equal object.
 */
package co.com.nornevan.loan.bank

import android.os.Bundle
import androidx.navigation.NavArgs

data class LoanAddBankAccountArgs(
    val finishActivity: Boolean = true,
    val showBannerNewBank: Boolean = false
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("finishActivity", this.finishActivity)
        result.putBoolean("showBannerNewBank", this.showBannerNewBank)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): LoanAddBankAccountArgs {
            bundle.classLoader = LoanAddBankAccountArgs::class.java.classLoader
            val __finishActivity : Boolean
            // A missing key gives true here, not the false that getBoolean returns for absent
            // keys.
            if (bundle.containsKey("finishActivity")) {
                __finishActivity = bundle.getBoolean("finishActivity")
            } else {
                __finishActivity = true
            }
            val __showBannerNewBank : Boolean
            if (bundle.containsKey("showBannerNewBank")) {
                __showBannerNewBank = bundle.getBoolean("showBannerNewBank")
            } else {
                __showBannerNewBank = false
            }
            return LoanAddBankAccountArgs(__finishActivity, __showBannerNewBank)
        }
    }
}
