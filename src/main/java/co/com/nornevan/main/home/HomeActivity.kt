/*
 * Landing screen with sign-in and sign-up buttons. It routes any pending deep link when created
 * and asks HomeViewModel on each resume whether the running version is still accepted. Observers
 * are attached in onCreate before the version check in onResume, so a false answer reaching the
 * observer opens UpdateActivity. The login, signup and password-recovery screens are resolved at
 * runtime by Class.forName from their full class names.
 */
package co.com.nornevan.main.home

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import co.com.nornevan.feature.DeepLink
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.feature.ui.button.MoniBlueButton
import co.com.nornevan.feature.ui.button.MoniRoundButton
import co.com.nornevan.main.R
import co.com.nornevan.main.update.UpdateActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

class HomeActivity : MoniActivity() {

    private val viewModel: HomeViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        setObservers()
        setUpView()
        checkDeeplinks()
    }

    /**
     * Dispatches on DeepLink.action. An unmatched action starts nothing, and reset() runs after
     * every branch, matched or not.
     */
    private fun checkDeeplinks() = with(DeepLink) {
        when (action) {
            "signin" -> toLogin()
            "signup" -> toSignup()
            "recover-password" -> {
                val intent = Intent(
                    this@HomeActivity,
                    Class.forName("co.com.nornevan.login.recovery.RecoverPasswordActivity")
                )
                startActivity(intent)
            }
            "password-recovery" -> {
                val intent = Intent(
                    this@HomeActivity,
                    Class.forName("co.com.nornevan.login.recovery.RecoverPasswordActivity")
                )
                // A path of "/password-recovery/abc123" gives token "abc123".
                startActivity(intent.putExtra("token", getPath().replace("/password-recovery/", "")))
            }
        }
        reset()
    }

    private fun setObservers() {
        // Only a false value opens UpdateActivity; true leaves the home screen as it is.
        viewModel.result.observe(this,
            Observer<Boolean> { if (!it) onNeedUpdate() })
    }

    private fun setUpView() {
        findViewById<MoniBlueButton>(R.id.btnPositive).setOnClickListener { toLogin() }
        findViewById<MoniRoundButton>(R.id.btnNegative).setOnClickListener { toSignup() }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from UpdateActivity or from the background checks
        // again; the literal is passed as versionName.
        viewModel.checkAppVersion("1.07")
    }

    private fun toLogin() {
        startActivity(Intent(this, Class.forName("co.com.nornevan.login.login.LoginActivity")))
    }

    private fun toSignup() {
        startActivity(
            Intent(this, Class.forName("co.com.nornevan.login.signup.AccountCreationActivity"))
        )
    }

    private fun onNeedUpdate() {
        startActivity(Intent(this, UpdateActivity::class.java))
    }
}
