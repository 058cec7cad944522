/*
 * Confirms a completed password change and sends the user home from either the bottom button or
 * the back key.
 */
package co.com.nornevan.profile.password

import android.content.Intent
import android.os.Bundle
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.feature.ui.button.MoniWhiteBackgroundButton
import co.com.nornevan.profile.R

class ChangePasswordSuccessActivity : MoniActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password_success)
        init(findToolbar(), getString(R.string.change_password), false)

        findViewById<MoniWhiteBackgroundButton>(R.id.btnBottom).setOnClickListener {
            toHome()
        }
    }

    override fun onBackPressed() {
        toHome()
    }

    private fun toHome() {
        // The home screen is resolved by class name at runtime; finishAffinity then closes the
        // activities stacked in this task, so back cannot return here.
        startActivity(Intent(this, Class.forName("co.com.nornevan.main.home.HomeActivity")))
        finishAffinity()
    }
}
