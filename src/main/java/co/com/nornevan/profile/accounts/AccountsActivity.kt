/*
 * Shows the linked-accounts screen: it inflates its layout, sets the toolbar with the
 * linked-accounts title and keeps a reference to the buttons container.
 */
package co.com.nornevan.profile.accounts

import android.os.Bundle
import android.widget.LinearLayout
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.profile.R

class AccountsActivity : MoniActivity() {

    private lateinit var layoutButtons: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_accounts)
        init(findToolbar(),getString(R.string.linked_accounts))

        layoutButtons = findViewById(R.id.layoutButtons)
    }
}
