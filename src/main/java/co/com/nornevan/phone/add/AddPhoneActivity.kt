/*
 * Hosts the add-phone screen: it inflates the layout and sets the toolbar title, using the
 * validation title when the starting intent sets EXTRA_VALIDATION_FLOW to true and the new-phone
 * title otherwise.
 */
package co.com.nornevan.phone.add

import android.os.Bundle

import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.phone.R

class AddPhoneActivity : MoniActivity() {

    companion object {
        const val EXTRA_VALIDATION_FLOW = "extra_validation_flow"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_phone)

        // If the intent or the extra is missing, the check falls back to false, so only an
        // explicit true picks the validation title.
        if (intent?.getBooleanExtra(EXTRA_VALIDATION_FLOW, false) == true) {
            // The validation flow shows its own title.
            init(findToolbar(), getString(R.string.validate_your_account))
        } else {
            init(findToolbar(), getString(R.string.new_phone))
        }
    }
}
