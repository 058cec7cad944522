package co.com.nornevan.login.recovery

import android.os.Bundle
import androidx.navigation.findNavController
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.login.R

class RecoverPasswordActivity : MoniActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recover_password)
        findToolbar().init(getString(R.string.recover_password))

        intent?.run {
            // A "token" extra jumps straight to the change screen and passes the token on under
            // the same key; a recreated screen keeps its restored navigation.
            if (savedInstanceState == null && hasExtra("token")) {
                findNavController(R.id.navHostFragment).navigate(R.id.passwordRecoveryChangeFragment, Bundle().apply {
                    putString("token", intent.getStringExtra("token"))
                })
            }
        }
    }
}
