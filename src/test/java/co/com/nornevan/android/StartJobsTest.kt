/*
 * Drives the app from SplashActivity under Robolectric and checks which screen opens next in each
 * start case. Accounts and sessions are set up through the app's own Koin providers, and server
 * behaviour is set through system properties. Each test calls launch and then next for every
 * expected screen in turn. next fails when the next started screen has another class, so the order
 * of those calls is itself the assertion.
 */
package co.com.nornevan.android

import android.content.Intent
import android.net.Uri
import android.view.View
import co.com.nornevan.login.login.LoginActivity
import co.com.nornevan.login.personal.PersonalDataActivity
import co.com.nornevan.login.recovery.RecoverPasswordActivity
import co.com.nornevan.main.R
import co.com.nornevan.main.home.HomeActivity
import co.com.nornevan.main.score.ScoreActivity
import co.com.nornevan.main.splash.SplashActivity
import co.com.nornevan.main.update.UpdateActivity
import co.com.nornevan.network.persistence.ApiAuthStorage
import co.com.nornevan.repository.login.AuthDataProvider
import co.com.nornevan.repository.personaldata.PersonalDataProvider
import kotlinx.coroutines.runBlocking
import org.koin.android.ext.android.getKoin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Jobs 1–3 of the app's start: the session check, the forced-update gate and the logged-out deep links. */
class StartJobsTest : AppScreens() {

    /**
     * Each call builds a fresh SplashActivity from the given intent, by default the launcher's.
     */
    private fun launch(intent: Intent = launcherIntent()) = start(SplashActivity::class.java, intent)

    private fun signUp(): String {
        // nanoTime gives a new address on every call, so repeated runs against one server never
        // reuse an existing account.
        val email = "start${System.nanoTime()}@example.com"
        // runBlocking is needed because signUp suspends; the test relies on the sign-up leaving a
        // stored session for the next launch to find.
        runBlocking { app.getKoin().get<AuthDataProvider>().signUp(email, "Clave1234", "Clave1234") }
        return email
    }

    @Test
    fun withNoSessionTheAppOpensHomeWithLogInAndSignUp() {
        launch()
        val home = next(HomeActivity::class.java)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.btnNegative).visibility)
        home.findViewById<View>(R.id.btnPositive).performClick()
        next(LoginActivity::class.java)
    }

    @Test
    fun aStoredSessionGoesOnByTheProfileAndABadOneGoesHome() {
        signUp()
        launch()
        next(PersonalDataActivity::class.java)

        runBlocking {
            val personalData = app.getKoin().get<PersonalDataProvider>()
            // Sending personal data with the first bank and the first income moves the account
            // past the profile step, so the next launch goes on to the score screen.
            personalData.sendData("Ana", "Lopez", personalData.getBanks().first().id, personalData.getIncomes().first().id, "52123456")
        }
        launch()
        next(ScoreActivity::class.java)

        // Replacing the stored JWT with a value that is not a token makes the session check fail,
        // and the launch falls back to home.
        app.getKoin().get<ApiAuthStorage>().saveJWT("not-a-token")
        launch()
        next(HomeActivity::class.java)
    }

    @Test
    fun homeOpensTheUpdateScreenOnlyWhenTheServerNoLongerServesThisVersion() {
        launch()
        next(HomeActivity::class.java)
        // Waits up to three seconds for any further screen. runCatching swallows the timeout, so
        // the assertNull that follows proves that no screen was started.
        runCatching { waitUntil(3) { shadowOf(app).peekNextStartedActivity() != null } }
        assertNull(shadowOf(app).nextStartedActivity)
        // The server reads min.app.version, and raising it makes home open the update screen. The
        // finally clears it so that later tests see the default.
        System.setProperty("min.app.version", "1.08")
        try {
            launch()
            next(HomeActivity::class.java)
            next(UpdateActivity::class.java)
        } finally {
            System.clearProperty("min.app.version")
        }
    }

    @Test
    fun logInAndPasswordRecoveryLinksAreKeptUntilHomeActsOnThem() {
        // Deep links arrive at SplashActivity. Home opens first, and only then the screen the link
        // asked for; for password recovery, the path's last segment travels as the token extra.
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("moni://signin")))
        next(HomeActivity::class.java)
        next(LoginActivity::class.java)

        launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.nornevan.com.co/password-recovery/abc123")))
        next(HomeActivity::class.java)
        assertEquals("abc123", next(RecoverPasswordActivity::class.java).intent.getStringExtra("token"))
    }
}
