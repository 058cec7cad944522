/*
 * Drives the login, social sign-in, email sign-up, personal-data and password-recovery screens
 * from the splash screen under Robolectric, and checks which screen each journey lands on and what
 * session token it stores. Test accounts are created directly through the server's HTTP API by
 * account(), and each one gets a fresh email and national id, so tests do not clash with each
 * other. The helpers type into inputs, press buttons and idle the main looper after each step, so
 * posted work runs before the next check. Social sign-in results are handed back by hand, and the
 * system properties a test sets are cleared after it.
 */
package co.com.nornevan.login

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import co.com.nornevan.android.AppScreens
import co.com.nornevan.feature.ui.edit.MoniTextInput
import co.com.nornevan.feature.ui.spinner.MoniSpinner
import co.com.nornevan.login.login.LoginActivity
import co.com.nornevan.login.login.LoginErrorFragment
import co.com.nornevan.login.personal.PersonalDataActivity
import co.com.nornevan.login.recovery.PasswordRecoveryBrokenLinkFragment
import co.com.nornevan.login.recovery.PasswordRecoveryChangeFragment
import co.com.nornevan.login.recovery.PasswordRecoveryEmailErrorFragment
import co.com.nornevan.login.recovery.PasswordRecoveryEnterEmailFragment
import co.com.nornevan.login.recovery.PasswordRecoveryKeySentFragment
import co.com.nornevan.login.recovery.PasswordRecoverySuccessFragment
import co.com.nornevan.login.recovery.RecoverPasswordActivity
import co.com.nornevan.login.signup.AccountCreationActivity
import co.com.nornevan.login.signup.SignUpActivity
import co.com.nornevan.login.social.SocialLoginFragment
import co.com.nornevan.main.home.HomeActivity
import co.com.nornevan.main.score.ScoreActivity
import co.com.nornevan.main.splash.SplashActivity
import co.com.nornevan.network.BuildConfig
import co.com.nornevan.phone.add.AddPhoneActivity
import co.com.nornevan.terms.sheet.TermsBottomSheet
import co.com.nornevan.validation.ValidationsActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.server.ReplacementServer
import java.time.Duration
import java.util.concurrent.atomic.AtomicLong

/**
 * Jobs 4–9 of notes/jobs.md: log in, sign in or up with Google/Facebook, sign up with email, complete the
 * personal data, and recover the password, from the app's start against the replacement server.
 */
class LoginJobsTest : AppScreens() {

    // ---- the jobs ----

    @Test
    fun logInWithEmailAndPassword() {
        // A complete profile is made on the server first, so a successful login goes straight to
        // the score screen instead of personal data.
        val email = account(complete = true)
        val login = toLogin()
        login.input(R.id.txtEmail).type(email)
        login.input(R.id.txtPass).type(PASSWORD)
        login.click(R.id.btnLogin)
        next(ScoreActivity::class.java)
        // An empty stored token here would mean the screen moved on but no session was kept.
        assertTrue(storedToken().isNotEmpty())
    }

    @Test
    fun signInWithGoogleFromLogin() {
        // The Google account is a fresh email the server has never seen, so the sign-in ends on
        // personal data; clearAccounts removes the property after the test.
        val email = unique("google")
        System.setProperty("stub.google.account", email)
        val login = toLogin()
        login.signInThroughStandIn(R.id.btnLoginGoogle)
        next(PersonalDataActivity::class.java)
        assertTrue(storedToken().isNotEmpty())
    }

    @Test
    fun signUpWithFacebookFromAccountCreation() {
        // The same journey as the Google one, but started from account creation and the Facebook
        // button.
        System.setProperty("stub.facebook.account", unique("facebook"))
        val creation = toAccountCreation()
        creation.signInThroughStandIn(R.id.btnLoginFacebook)
        next(PersonalDataActivity::class.java)
        assertTrue(storedToken().isNotEmpty())
    }

    @Test
    fun createAnAccountWithEmail() {
        // The email button on account creation leads to the sign-up form.
        val signUp = toAccountCreation().let { it.click(R.id.btnCreateWithEmail); next(SignUpActivity::class.java) }
        signUp.input(R.id.txtEmail).type(unique("signup"))
        signUp.input(R.id.txtPass).type(PASSWORD)
        signUp.input(R.id.txtConfirmPass).type(PASSWORD)
        signUp.click(R.id.btnContinue)
        next(PersonalDataActivity::class.java)
        assertTrue(storedToken().isNotEmpty())
    }

    @Test
    fun completeThePersonalDataThenTheValidationsAndTheScore() {
        // An incomplete profile lands on personal data; a fresh national id keeps the submission
        // from clashing with other accounts.
        val personal = logIn(account(complete = false), PersonalDataActivity::class.java)
        personal.fillPersonalData(nationalId())
        personal.click(R.id.btnNext)
        personal.acceptTerms()
        val validations = next(ValidationsActivity::class.java)

        // The validations ask for the phone first: add it and type the PIN the server sent by SMS.
        val addPhone = next(AddPhoneActivity::class.java)
        // Builds a 10-digit number from a per-run counter: a counter of 42 gives "3" + "000000042"
        // = "3000000042", and the modulo keeps the padded part at 9 digits.
        val phone = "3" + (PHONES.incrementAndGet() % 1_000_000_000).toString().padStart(9, '0')
        addPhone.input(R.id.txtNumber).type(phone)
        addPhone.click(R.id.btnAdd)
        // Waits for the PIN field and for a code the server recorded for this number, so the code
        // typed next is the one just sent.
        waitUntil { addPhone.findViewById<View>(R.id.txtPin) != null && ReplacementServer.lastCode(phone) != null }
        addPhone.input(R.id.txtPin).type(ReplacementServer.lastCode(phone)!!)
        addPhone.click(R.id.btnAdd)
        waitUntil { addPhone.isFinishing }
        // Robolectric does not deliver a finished activity's result to its caller, so the result
        // AddPhone set is passed to validations by hand before the score screen is expected.
        shadowOf(validations).receiveResult(addPhone.intent, shadowOf(addPhone).resultCode, shadowOf(addPhone).resultIntent)
        next(ScoreActivity::class.java)
    }

    @Test
    fun askForAPasswordResetEmail() {
        val email = account(complete = false)
        // The forgot-password button on login opens the recovery activity at its email step.
        val recover = toLogin().let { it.click(R.id.btnForgotPassword); next(RecoverPasswordActivity::class.java) }
        recover.input(R.id.txtEmail).type(email)
        recover.click(R.id.btnNext)
        waitUntil { recover.shownFragment() is PasswordRecoveryKeySentFragment }
        // The server keeps the last code sent per address; a non-null one shows the reset email
        // went out.
        assertTrue(ReplacementServer.lastCode(email) != null)
        // Resend returns the flow to the email step instead of staying on the sent screen.
        recover.click(R.id.btnResend)
        waitUntil { recover.shownFragment() is PasswordRecoveryEnterEmailFragment }
    }

    @Test
    fun setANewPasswordFromTheEmailedLink() {
        val email = account(complete = false)
        // The link is requested through the app and then opened as a fresh start, the way a mailed
        // link reaches the device.
        val recover = openRecoveryLink(email)
        waitUntil { recover.shownFragment() is PasswordRecoveryChangeFragment }
        recover.input(R.id.txtPassword).type(NEW_PASSWORD)
        recover.input(R.id.txtConfirmPass).type(NEW_PASSWORD)
        recover.click(R.id.btnAccept)
        waitUntil { recover.shownFragment() is PasswordRecoverySuccessFragment }

        // The success screen leads home, and the new password logs in.
        recover.click(R.id.btnBottom)
        // After success the app goes home, and login is reached from there as usual; the
        // incomplete account then lands on personal data.
        val login = next(HomeActivity::class.java).let { it.click(R.id.btnPositive); next(LoginActivity::class.java) }
        login.input(R.id.txtEmail).type(email)
        login.input(R.id.txtPass).type(NEW_PASSWORD)
        login.click(R.id.btnLogin)
        next(PersonalDataActivity::class.java)
    }

    // ---- the rules, branches and error paths they rest on ----

    @Test
    fun logInRefusesEmptyOrMalformedFieldsAndRoutesEachAccountByItsOwnProfile() {
        val email = account(complete = false)
        val login = toLogin()
        val button = login.findViewById<View>(R.id.btnLogin)
        // With both fields empty the button starts disabled.
        assertFalse(button.isEnabled)
        // A malformed email with a valid password keeps the button off, and so does a valid email
        // with an empty password; only both valid enable it.
        login.input(R.id.txtEmail).type("no-es-un-correo")
        login.input(R.id.txtPass).type(PASSWORD)
        assertFalse(button.isEnabled)
        login.input(R.id.txtEmail).type(email)
        login.input(R.id.txtPass).type("")
        assertFalse(button.isEnabled)
        login.input(R.id.txtPass).type(PASSWORD)
        assertTrue(button.isEnabled)
        login.click(R.id.btnLogin)
        // Back from personal data goes home, which is the path used to log in a second account in
        // the same process.
        next(PersonalDataActivity::class.java).onBackPressed()

        // Another account logged in next, in the same run, is routed by its own (complete) profile.
        next(HomeActivity::class.java).click(R.id.btnPositive)
        val second = next(LoginActivity::class.java)
        // The second account is complete, so landing on score shows that routing follows the
        // account just logged in, not the first one.
        second.input(R.id.txtEmail).type(account(complete = true))
        second.input(R.id.txtPass).type(PASSWORD)
        second.click(R.id.btnLogin)
        next(ScoreActivity::class.java)
    }

    @Test
    fun aSessionIsKeptAcrossStartsAndAFailedLogInDropsIt() {
        val email = account(complete = false)
        // The session is created through the UI so that the restart below has something to
        // restore.
        logIn(email, PersonalDataActivity::class.java)
        assertTrue(storedToken().isNotEmpty())

        // Started again, the app restores the session.
        forgetStartedScreens()
        // Pending starts are cleared first, so the check is about what the new splash start opens.
        start(SplashActivity::class.java, launcherIntent())
        val again = next(PersonalDataActivity::class.java)
        assertNotEquals("", storedToken())

        // Back from personal data goes home; a wrong password there shows the server's message on the
        // email field and leaves no session behind.
        again.onBackPressed()
        val login = next(HomeActivity::class.java).let { it.click(R.id.btnPositive); next(LoginActivity::class.java) }
        login.input(R.id.txtEmail).type(email)
        login.input(R.id.txtPass).type("Otra.clave.2024")
        login.click(R.id.btnLogin)
        // The refusal message appears on the email field, not the password field.
        waitUntil { login.input(R.id.txtEmail).shownError() != null }
        assertEquals("No es posible iniciar sesión con las credenciales proporcionadas.", login.input(R.id.txtEmail).shownError())
        // After the refusal the button is usable again and the stored token is empty, so the
        // earlier session was dropped.
        assertTrue(login.findViewById<View>(R.id.btnLogin).isEnabled)
        assertEquals("", storedToken())
        // With no token, a restart goes home instead of restoring personal data.
        start(SplashActivity::class.java, launcherIntent())
        next(HomeActivity::class.java)
    }

    @Test
    fun aSocialSignInWithoutAnAccountOrCancelledLeavesTheUserOnTheScreen() {
        System.clearProperty("stub.facebook.account")
        System.clearProperty("stub.google.account")
        val login = toLogin()

        // No Facebook account on the device: the login-error dialog.
        login.signInThroughStandIn(R.id.btnLoginFacebook)
        waitUntil { login.loginErrorDialogShows() }
        (login.supportFragmentManager.findFragmentByTag("login_error_fragment") as DialogFragment)
            .requireView().findViewById<View>(R.id.btnAccept).performClick()
        waitUntil { !login.loginErrorDialogShows() }

        // A cancelled Google sign-in: nothing happens and the user stays on the login screen.
        login.click(R.id.btnLoginGoogle)
        // The cancelled result comes back with a null intent, as it does when a user backs out.
        shadowOf(login).receiveResult(takeRequestForResult(login), Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(login.loginErrorDialogShows())
        // The cancelled sign-in started no screen.
        assertEquals(null, shadowOf(app).nextStartedActivity)

        // No Google account on the device: the login-error dialog again.
        login.signInThroughStandIn(R.id.btnLoginGoogle)
        waitUntil { login.loginErrorDialogShows() }
        assertEquals("", storedToken())
    }

    @Test
    fun aSocialSignInOfACompleteProfileGoesToTheScore() {
        // An existing complete account signing in through Google goes to score, not personal data.
        val email = account(complete = true)
        System.setProperty("stub.google.account", email)
        toAccountCreation().signInThroughStandIn(R.id.btnLoginGoogle)
        next(ScoreActivity::class.java)
    }

    @Test
    fun signUpShowsTheServersFieldErrors() {
        // This address is registered on the server and is only used in the last case, to get the
        // duplicate-email error.
        val used = account(complete = false)
        val signUp = toAccountCreation().let { it.click(R.id.btnCreateWithEmail); next(SignUpActivity::class.java) }
        val email = signUp.input(R.id.txtEmail)
        val pass = signUp.input(R.id.txtPass)
        val confirm = signUp.input(R.id.txtConfirmPass)

        email.type(unique("differ"))
        pass.type(PASSWORD)
        // First case: the confirmation differs by one trailing character.
        confirm.type(PASSWORD + "x")
        signUp.click(R.id.btnContinue)
        waitUntil { confirm.shownError() != null }
        assertEquals("Las dos contraseñas no coinciden.", confirm.shownError())

        confirm.type(PASSWORD)
        // Second case: eight digits pass the length rule but are refused as all-numeric.
        pass.type("12345678")
        confirm.type("12345678")
        signUp.click(R.id.btnContinue)
        waitUntil { pass.shownError() != null }
        assertEquals("La contraseña no puede ser completamente numérica.", pass.shownError())

        // Third case: valid passwords with the registered email.
        email.type(used)
        pass.type(PASSWORD)
        confirm.type(PASSWORD)
        signUp.click(R.id.btnContinue)
        waitUntil { email.shownError() != null }
        assertEquals("Ya existe un usuario registrado con este correo electrónico.", email.shownError())
        // None of the three refusals started another screen.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun personalDataNeedsEveryFieldAndShowsARefusedNationalId() {
        val taken = nationalId()
        // The national id is first taken by a complete account, so the incomplete account's
        // submission with it is refused.
        account(complete = true, nationalId = taken)
        val personal = logIn(account(complete = false), PersonalDataActivity::class.java)
        personal.fillPersonalData(taken)
        val next = personal.findViewById<View>(R.id.btnNext)
        assertTrue(next.isEnabled)

        // Any missing field keeps the button off.
        personal.input(R.id.txtLastName).type("")
        assertFalse(next.isEnabled)
        personal.input(R.id.txtLastName).type("Pérez")
        assertTrue(next.isEnabled)

        // A national id of another account: the server's message on the national id field.
        personal.click(R.id.btnNext)
        personal.acceptTerms()
        val dni = personal.input(R.id.txtDni)
        waitUntil { dni.shownError() != null }
        assertEquals("Ya existe una cuenta con este número de documento.", dni.shownError())
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun anUnknownEmailGetsTheEmailErrorScreenWhichLeadsBackToTheEmailStep() {
        val recover = toLogin().let { it.click(R.id.btnForgotPassword); next(RecoverPasswordActivity::class.java) }
        // A fresh address that was never registered, so the server has no account for it.
        recover.input(R.id.txtEmail).type(unique("nadie"))
        recover.click(R.id.btnNext)
        waitUntil { recover.shownFragment() is PasswordRecoveryEmailErrorFragment }

        // The top button on the email-error screen leads back to the email step.
        recover.click(R.id.btnTop)
        waitUntil { recover.shownFragment() is PasswordRecoveryEnterEmailFragment }
    }

    @Test
    fun theNewPasswordIsCheckedAndAUsedLinkIsBroken() {
        val email = account(complete = false)
        // The link is kept so it can be opened a second time after it has been used.
        val link = recoveryLink(email)
        val recover = openLink(link).get()
        waitUntil { recover.shownFragment() is PasswordRecoveryChangeFragment }
        // "corta1" has six characters, fewer than the eight the server's message asks for.
        recover.input(R.id.txtPassword).type("corta1")
        recover.input(R.id.txtConfirmPass).type("corta1")
        recover.click(R.id.btnAccept)
        waitUntil { recover.input(R.id.txtPassword).shownError() != null }
        assertEquals("La contraseña es demasiado corta. Debe contener al menos 8 caracteres.", recover.input(R.id.txtPassword).shownError())

        recover.input(R.id.txtPassword).type(NEW_PASSWORD)
        // Now the length passes and the confirmation differs by one character.
        recover.input(R.id.txtConfirmPass).type(NEW_PASSWORD + "x")
        recover.click(R.id.btnAccept)
        waitUntil { recover.input(R.id.txtConfirmPass).shownError() != null }
        assertEquals("Las dos contraseñas no coinciden.", recover.input(R.id.txtConfirmPass).shownError())
        recover.input(R.id.txtConfirmPass).type(NEW_PASSWORD)
        recover.click(R.id.btnAccept)
        waitUntil { recover.shownFragment() is PasswordRecoverySuccessFragment }

        // The same link again: the key was used.
        val again = openLink(link).get()
        waitUntil { again.shownFragment() is PasswordRecoveryChangeFragment }
        again.input(R.id.txtPassword).type(NEW_PASSWORD)
        again.input(R.id.txtConfirmPass).type(NEW_PASSWORD)
        again.click(R.id.btnAccept)
        waitUntil { again.shownFragment() is PasswordRecoveryBrokenLinkFragment }
        again.click(R.id.btnBottom)
        waitUntil { again.shownFragment() is PasswordRecoveryEnterEmailFragment }
    }

    @Test
    fun rotatedScreensKeepTheirPlace() {
        // The recovery link's change step, rotated, is there once: back leads to the email step.
        val recover = openLink(recoveryLink(account(complete = false))).recreate().get()
        waitUntil { recover.shownFragment() is PasswordRecoveryChangeFragment }
        recover.onBackPressed()
        waitUntil { recover.shownFragment() is PasswordRecoveryEnterEmailFragment }

        // The login screen keeps one social sign-in block.
        val login = home().let { it.click(R.id.btnPositive); nextController(LoginActivity::class.java) }.recreate().get()
        assertEquals(1, login.supportFragmentManager.fragments.count { it is SocialLoginFragment })
        login.input(R.id.txtEmail).type(account(complete = false))
        login.input(R.id.txtPass).type(PASSWORD)
        login.click(R.id.btnLogin)

        // The personal data's terms sheet comes back with its texts, and accepting it still sends the form.
        val personal = nextController(PersonalDataActivity::class.java)
        personal.get().fillPersonalData(nationalId())
        personal.get().click(R.id.btnNext)
        // The form has been sent and the terms sheet is up when the activity is recreated.
        personal.recreate()
        val again = personal.get()
        waitUntil { again.supportFragmentManager.findFragmentByTag("tag_terms_dialog_fragment")?.view != null }
        // The recreated sheet's accept button still shows the create_account text.
        assertEquals(again.getString(R.string.create_account), again.supportFragmentManager
            .findFragmentByTag("tag_terms_dialog_fragment")!!.requireView().findViewById<TextView>(R.id.btnAccept).text)
        // acceptTerms waits again for the recreated sheet's view before pressing accept.
        again.acceptTerms()
        // The server answers the form sent (the rotation left the inputs empty: it refuses the national id).
        waitUntil { again.input(R.id.txtDni).shownError() != null || shadowOf(app).peekNextStartedActivity() != null }
    }

    // ---- through the screens ----

    private fun home(): HomeActivity {
        // Each call starts the app from the splash screen and expects home, which makes it the
        // common start of every journey.
        start(SplashActivity::class.java, launcherIntent())
        return next(HomeActivity::class.java)
    }

    /**
     * On home, the positive button leads to login and the negative one to account creation.
     */
    private fun toLogin(): LoginActivity = home().let { it.click(R.id.btnPositive); next(LoginActivity::class.java) }

    private fun toAccountCreation(): AccountCreationActivity =
        home().let { it.click(R.id.btnNegative); next(AccountCreationActivity::class.java) }

    /**
     * The caller names the screen the login must reach and gets that activity back typed.
     */
    private fun <T : Activity> logIn(email: String, lands: Class<T>): T {
        val login = toLogin()
        login.input(R.id.txtEmail).type(email)
        login.input(R.id.txtPass).type(PASSWORD)
        login.click(R.id.btnLogin)
        return next(lands)
    }

    private fun PersonalDataActivity.fillPersonalData(nationalId: String) {
        // The on-board dialog comes first; its button loads the bank and income lists.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnBottom).performClick()
        val bank = findViewById<MoniSpinner>(R.id.spinnerBank)
        val range = findViewById<MoniSpinner>(R.id.spinnerRange)
        // Elvis binds tighter than >, so a missing adapter counts as zero and the wait goes on
        // until both lists have entries.
        waitUntil { bank.spinner().adapter?.count ?: 0 > 0 && range.spinner().adapter?.count ?: 0 > 0 }
        input(R.id.txtName).type("Ana María")
        input(R.id.txtLastName).type("Pérez")
        input(R.id.txtDni).type(nationalId)
        // The bank takes index 1 and the income range index 0 of the loaded lists.
        bank.spinner().setSelection(1)
        range.spinner().setSelection(0)
        // The looper runs for 100 ms so the selections are handled before the caller checks the
        // button.
        frames()
    }

    private fun FragmentActivity.acceptTerms() {
        // The wait needs the sheet's view, not just the fragment, because its button is looked up
        // in that view; the cast fails loudly if the tag holds another fragment.
        waitUntil { supportFragmentManager.findFragmentByTag("tag_terms_dialog_fragment")?.view != null }
        val sheet = supportFragmentManager.findFragmentByTag("tag_terms_dialog_fragment") as TermsBottomSheet
        sheet.requireView().findViewById<View>(R.id.btnAccept).performClick()
    }

    /**
     * Opening goes through recoveryLink first, so each call starts the app twice.
     */
    private fun openRecoveryLink(email: String): RecoverPasswordActivity = openLink(recoveryLink(email)).get()

    /** Asks for the reset email through the app and returns the link the server mailed. */
    private fun recoveryLink(email: String): String {
        val recover = toLogin().let { it.click(R.id.btnForgotPassword); next(RecoverPasswordActivity::class.java) }
        recover.input(R.id.txtEmail).type(email)
        recover.click(R.id.btnNext)
        waitUntil { recover.shownFragment() is PasswordRecoveryKeySentFragment }
        // The last mail to this address is used, so an earlier mail to it never supplies a stale
        // link; !! fails the test if that mail has no text.
        val mail = ReplacementServer.outbox.last { it["to"] == email }["text"]!!
        // Takes the first http or https URL up to the next whitespace; !! fails the test when the
        // mail holds none.
        return Regex("https?://\\S+").find(mail)!!.value
    }

    /** The mailed link opened on the device: the app starts at the splash screen, logged out, and goes home. */
    private fun openLink(link: String): ActivityController<RecoverPasswordActivity> {
        // Cleared starts keep the previous journey's pending screens from being taken as this
        // one's.
        forgetStartedScreens()
        // The link goes in as an ACTION_VIEW intent limited to the app's package, so it opens in
        // this app.
        start(SplashActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.packageName))
        next(HomeActivity::class.java)
        // The controller is returned instead of the activity so callers can recreate it.
        return nextController(RecoverPasswordActivity::class.java)
    }

    /** Signs in through the sign-in stand-in the button opens, handing its result back as the system would. */
    private fun FragmentActivity.signInThroughStandIn(button: Int) {
        // click() idles the looper, so the request for a result has been made by the time it is
        // taken.
        click(button)
        val request = takeRequestForResult(this)
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(request.component!!.className) as Class<Activity>
        val standIn = Robolectric.buildActivity(type, request).create().get()
        shadowOf(this).receiveResult(request, shadowOf(standIn).resultCode, shadowOf(standIn).resultIntent)
    }

    private fun takeRequestForResult(host: Activity): Intent {
        // Idles the looper so any start posted by the click has happened.
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(host).nextStartedActivityForResult.intent
        // Popping the same start from the application's list keeps later null checks on
        // nextStartedActivity from seeing it.
        shadowOf(app).nextStartedActivity // the same start, off the list of started screens
        return request
    }

    private fun Activity.click(id: Int) {
        val view = findViewById<View>(id)
        // The message names the resource, so a disabled or hidden button fails here instead of a
        // click that silently does nothing.
        assertTrue("${resources.getResourceEntryName(id)} can be pressed", view.isEnabled && view.isShown)
        view.performClick()
        // Idling after the click lets its handlers and posted work finish before the next step.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Every input helper goes through MoniTextInput, so a wrong id type fails at the cast.
     */
    private fun Activity.input(id: Int): MoniTextInput = findViewById(id)

    private fun MoniTextInput.type(text: String) {
        // Setting the text replaces the whole field, so typing "" clears it; !! fails if the input
        // has no edit text.
        editText!!.setText(text)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The error text the input shows under it, if any: its own error line or its layout's error. */
    private fun MoniTextInput.shownError(): String? {
        // The input's own error wins when it is non-blank.
        error?.toString()?.takeIf { it.isNotBlank() }?.let { return it }
        // Otherwise the last visible, non-blank text child that is not the edit field is taken;
        // only direct children are searched.
        return (0 until childCount).map { getChildAt(it) }.filterIsInstance<TextView>()
            .filter { it !is EditText && it.visibility == View.VISIBLE && it.text.isNotBlank() }
            .map { it.text.toString() }.lastOrNull()
    }

    /**
     * The inner Spinner is looked up by its id inside the custom spinner view.
     */
    private fun MoniSpinner.spinner(): Spinner = findViewById(R.id.spinner_spiner)

    /**
     * A missing fragment, a fragment of another type or a dialog that is not showing all count as
     * false.
     */
    private fun FragmentActivity.loginErrorDialogShows(): Boolean =
        (supportFragmentManager.findFragmentByTag("login_error_fragment") as? LoginErrorFragment)?.dialog?.isShowing == true

    /**
     * The nav host's primary navigation fragment is the screen that recovery checks treat as
     * current.
     */
    private fun FragmentActivity.shownFragment(): Fragment? =
        supportFragmentManager.findFragmentById(R.id.navHostFragment)?.childFragmentManager?.primaryNavigationFragment

    /** Lets the screen lay out and draw, as the frames after an input would. */
    private fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Mode 0 is private storage; a missing key gives "", which is what tests compare against for
     * no session.
     */
    private fun storedToken(): String =
        app.getSharedPreferences("monico-network-auth-storage", 0).getString("moni_auth_token", "") ?: ""

    /** Before the app is started again in the same process (its storage stays): no screen start is pending. */
    private fun forgetStartedScreens() {
        // Drops every pending start recorded on the application.
        shadowOf(app).clearNextStartedActivities()
    }

    /**
     * System properties live for the whole JVM, so a leftover account would leak into later tests.
     */
    @After
    fun clearAccounts() {
        System.clearProperty("stub.google.account")
        System.clearProperty("stub.facebook.account")
    }

    // ---- the accounts a job starts from, made on the server as another device would ----

    private val http = OkHttpClient()

    /**
     * A null body sends the method with no body; a token adds a JWT Authorization header.
     */
    private fun server(method: String, path: String, body: String?, token: String? = null): JsonObject {
        val request = Request.Builder().url(BuildConfig.BASE_URL_API + path)
            .method(method, body?.toRequestBody("application/json".toMediaType()))
            .apply { if (token != null) header("Authorization", "JWT $token") }
            .build()
        // use() closes the response after it is read, and any non-2xx answer fails the test with
        // method, path, code and body.
        http.newCall(request).execute().use {
            val text = it.body!!.string()
            assertTrue("$method $path -> ${it.code} $text", it.isSuccessful)
            // The answer has to be a JSON object, or parsing fails the test.
            return JsonParser.parseString(text).asJsonObject
        }
    }

    /**
     * The account signs up on the server with PASSWORD and is returned by email only; complete
     * adds name, national id, bank and income through a profile PATCH.
     */
    private fun account(complete: Boolean, nationalId: String = nationalId()): String {
        val email = unique("user")
        val token = server("POST", "v1/auth/signup/",
            """{"email":"$email","password1":"$PASSWORD","password2":"$PASSWORD"}""")["token"].asString
        if (complete) server("PATCH", "v1/profiles/users/",
            """{"first_name":"Ana","last_name":"Pérez","national_id":"$nationalId","bank":1,"income":2}""", token)
        return email
    }

    private fun unique(tag: String) = "$tag.${IDS.incrementAndGet()}@correo.co"

    /**
     * Always 10 digits: a counter of 123_456_789_001 gives 6_456_789_001 after the modulo, and
     * adding 1_000_000_000 gives 7456789001.
     */
    private fun nationalId() = (IDS.incrementAndGet() % 9_000_000_000L + 1_000_000_000L).toString()

    companion object {
        const val PASSWORD = "Clave.Segura.2024"
        const val NEW_PASSWORD = "Nueva.Clave.2025"
        // Seeding from the clock scaled by 1000 keeps ids from repeating across runs against the
        // same server, and the shared counter keeps them unique within a run.
        private val IDS = AtomicLong(System.currentTimeMillis() % 1_000_000_000L * 1000)
        // Seeded from the clock so phone numbers differ between runs; the modulo in the test keeps
        // them at nine digits.
        private val PHONES = AtomicLong(System.nanoTime() % 1_000_000_000L)
    }
}
