package co.com.nornevan.main.splash

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import co.com.nornevan.feature.DeepLink
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.main.home.HomeActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

class SplashActivity : MoniActivity() {
    private val viewModel: SplashViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only false is acted on here. On true the screen waits for userData, which the ViewModel
        // posts only after a successful token step.
        viewModel.tokenIsValid.observe(this, Observer {
            if (!it) {
                toHome()
            }
        })
        // A null user means the profile load failed. Otherwise the isComplete flag picks between
        // the score screen and the personal-data form.
        viewModel.userData.observe(this, Observer { user ->
            when {
                user == null -> toHome()
                user.isComplete -> toScore()
                else -> toPersonalData()
            }
        })
        // This runs on every launch, before the intent is read, so any path stored below comes
        // from this intent.
        DeepLink.reset()
        if (intent.action != null) {
            intent.action?.let {
                // This is a substring match, so any action containing VIEW, such as
                // android.intent.action.VIEW, passes.
                if (it.contains("VIEW")) {
                    intent.data?.host?.let { host ->
                        if (host.contains("nornevan.com.co")) {
                            DeepLink.setPath(intent.data?.path)
                            DeepLink.setHost(intent.data?.host)
                            // This return skips only the custom-scheme check. The observers are
                            // already registered, so navigation still happens.
                            return
                        }
                    }
                    // Not one of our web hosts: fall back to the custom scheme
                    intent.data?.scheme?.let {
                        if (intent.data?.scheme == "moni") {
                            // For the moni scheme, the whole data string is stored as the path,
                            // not only its path part.
                            DeepLink.setPath(intent.dataString)
                        }
                    }
                }
            }
        }
    }

    private fun toScore() {
        startActivity(Intent(this, Class.forName("co.com.nornevan.main.score.ScoreActivity")))
        // finishAffinity closes this activity and the ones below it in the task, so Back does not
        // return to the splash screen.
        finishAffinity()
    }

    private fun toPersonalData() {
        startActivity(Intent(this, Class.forName("co.com.nornevan.login.personal.PersonalDataActivity")))
        finishAffinity()
    }

    private fun toHome() {
        startActivity(Intent(this, HomeActivity::class.java))
        finishAffinity()
    }
}
