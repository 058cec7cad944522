/*
 * Plays the waiting animation at double speed while observing the view model's score. Any non-null
 * score, error included, opens the main navigation screen and ends this task's activities.
 */
package co.com.nornevan.main.score

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.main.R
import co.com.nornevan.model.profile.Score
import com.airbnb.lottie.LottieAnimationView
import org.koin.androidx.viewmodel.ext.android.viewModel

class ScoreActivity : MoniActivity() {
    private val viewModel: ScoreViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.score_activity)
        findViewById<LottieAnimationView>(R.id.lottieAnimationView).speed = 2f
        // Null, which is posted when the score request fails, is ignored, so the screen keeps
        // waiting.
        viewModel.scoreData.observe(this, Observer<Score> {
            if (it != null) {
                toMain()
            }
        })
    }

    private fun toMain() {
        startActivity(Intent(this, Class.forName("co.com.nornevan.main.dashboard.MainNavigationActivity")))
        finishAffinity()
    }
}
