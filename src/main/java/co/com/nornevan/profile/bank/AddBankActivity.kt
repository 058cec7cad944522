package co.com.nornevan.profile.bank

import android.os.Bundle

import co.com.nornevan.bank.add.AddBankAccountFragment
import co.com.nornevan.feature.MoniActivity

class AddBankActivity : MoniActivity() {

    companion object {
        const val TAG_ADD_BANK_ACCOUNT_FRAGMENT =
            "add_bank_account_fragment"
        const val EXTRA_FINISH_ACTIVITY = "extra_finish_activity"
    }

    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(savedInstanceState)
        setContentView(co.com.nornevan.profile.R.layout.activity_add_bank_account)
        init(
            findToolbar(),
            getString(co.com.nornevan.profile.R.string.add_bank)
        )

        // The finish flag is false when the extra is missing or the intent is null. BanksActivity
        // passes true when it opens this screen for a result.
        // A recreated screen keeps its restored fragment.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().apply {
            add(
                co.com.nornevan.profile.R.id.fragmentAddBank,
                AddBankAccountFragment.newInstance(
                    intent?.getBooleanExtra(EXTRA_FINISH_ACTIVITY, false) ?: false
                )
            )
            commit()
        }
    }
}
