/*
 * Walks the phone-recharge flow from start to end under Robolectric, against the replacement
 * server. Each test first builds a fresh user through the app's own repositories. It then reaches
 * the dashboard through the splash and score screens and steps through the reload fragments. Most
 * helpers wait: step() waits until the nav host's primary fragment has the wanted type and is
 * shown, and tap() waits until a button is shown and enabled. confirmation() reads the summary
 * before confirming, and signAndFinish() draws a stroke and submits. userAllowedToRecharge must
 * run before toDashboard, because the dashboard shows the server state at launch. The companion's
 * counter keeps each user distinct.
 */
package co.com.nornevan.reload

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import co.com.nornevan.android.AppScreens
import co.com.nornevan.feature.ui.button.MoniPackageButton
import co.com.nornevan.feature.ui.edit.MoniTextInput
import co.com.nornevan.feature.ui.spinner.MoniSpinner
import co.com.nornevan.feature.ui.state.ProductStateActivity
import co.com.nornevan.feature.ui.state.ProductSuccessActivity
import co.com.nornevan.main.dashboard.MainNavigationActivity
import co.com.nornevan.main.score.ScoreActivity
import co.com.nornevan.main.splash.SplashActivity
import co.com.nornevan.model.address.Address
import co.com.nornevan.model.identification.IdentificationType
import co.com.nornevan.model.identification.IdentificationValidationDetail
import co.com.nornevan.model.product.ProductCompliance
import co.com.nornevan.model.reload.NewReload
import co.com.nornevan.model.reload.RechargeType
import co.com.nornevan.reload.ui.ReloadActivity
import co.com.nornevan.reload.ui.ReloadAddBankFragment
import co.com.nornevan.reload.ui.ReloadConfigurationFragment
import co.com.nornevan.reload.ui.ReloadConfirmationFragment
import co.com.nornevan.reload.ui.ReloadDetailFragment
import co.com.nornevan.reload.ui.ReloadPhoneNumberFragment
import co.com.nornevan.reload.ui.ReloadSelectBankFragment
import co.com.nornevan.reload.ui.ReloadSelectOperatorFragment
import co.com.nornevan.reload.ui.ReloadSelectPackageFragment
import co.com.nornevan.reload.ui.ReloadSignatureFragment
import co.com.nornevan.reload.ui.ReloadTypeFragment
import co.com.nornevan.repository.address.AddressDataProvider
import co.com.nornevan.repository.bank.BankDataProvider
import co.com.nornevan.repository.dashboard.DashboardDataProvider
import co.com.nornevan.repository.email.EmailDataProvider
import co.com.nornevan.repository.identification.IdentificationDataProvider
import co.com.nornevan.repository.login.AuthDataProvider
import co.com.nornevan.repository.personaldata.PersonalDataProvider
import co.com.nornevan.repository.phone.PhoneDataProvider
import co.com.nornevan.repository.profile.ProfileDataProvider
import co.com.nornevan.repository.reload.ReloadDataProvider
import co.com.nornevan.repository.terms.TermsDataProvider
import co.com.nornevan.validation.ValidationsActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pusher.client.Pusher
import com.pusher.client.connection.ConnectionState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.KoinComponent
import org.koin.core.get
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import stubs.server.ReplacementServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.util.Base64
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO

/**
 * Job 18: recharge a phone from the app's start (dashboard → ReloadActivity), by amount or by package,
 * against the replacement server; the gate in front of it; the recharge in the history.
 */
class ReloadJobsTest : AppScreens(), KoinComponent {

    // ---- the jobs ----

    @Test
    fun rechargeByAmountAddingABankAccountThenSeeItInHistory() {
        // No bank account is created here, so after the amount step the flow asks for one on the
        // add-bank screen instead of offering saved accounts.
        val user = userAllowedToRecharge()
        val main = toDashboard()
        val reload = openReload(main)

        // Number: the form refuses one that is too short.
        var screen = reload.step<ReloadPhoneNumberFragment>()
        val btnContinue = screen.findViewById<View>(R.id.btnContinue)
        // otherPhone() builds 10 characters, so dropLast(1) leaves a 9-digit number the form must
        // not accept.
        screen.findViewById<MoniTextInput>(R.id.editNumber).setText(user.phone.dropLast(1))
        assertFalse("a 9-digit number is refused", btnContinue.isEnabled)
        screen.findViewById<MoniTextInput>(R.id.editNumber).setText(user.phone)
        tap(screen, R.id.btnContinue)

        // The operator chosen here sets the operator name expected on the confirmation and success
        // screens.
        chooseOperator(reload, 0)
        tap(reload.step<ReloadTypeFragment>(), R.id.btnMoney)

        // Amount: the operator's offers, one seek bar step each, the highest first; the second is 5.000.
        screen = reload.step<ReloadConfigurationFragment>()
        // The offers load asynchronously, so the test waits until the seek bar has a range. A max
        // of 5 means six positions, 0 to 5; position 0 shows the highest offer and position 1 the
        // second.
        waitUntil { screen.findViewById<SeekBar>(R.id.seekBarAmount).max > 0 }
        assertEquals(5, screen.findViewById<SeekBar>(R.id.seekBarAmount).max)
        assertEquals("$50.000", screen.text(R.id.txtAmount))
        screen.findViewById<SeekBar>(R.id.seekBarAmount).progress = 1
        assertEquals("$5.000", screen.text(R.id.txtAmount))
        tap(screen, R.id.btnContinue)

        // No bank account yet: the app asks for one.
        screen = reload.step<ReloadAddBankFragment>()
        val bank = screen.findViewById<MoniSpinner>(R.id.spinnerBank)
        val type = screen.findViewById<MoniSpinner>(R.id.spinnerAccountType)
        // Both spinners fill asynchronously, and setSelection before that would pick nothing.
        waitUntil { bank.selectedItem != null && type.selectedItem != null }
        assertFalse("no bank chosen yet", screen.findViewById<View>(R.id.btnAdd).isEnabled)
        // The add button enables only once a bank, an account type and a number are all given.
        bank.setSelection(0)
        type.setSelection(0)
        screen.findViewById<MoniTextInput>(R.id.txtNumber).setText("0012345678")
        tap(screen, R.id.btnAdd)

        // The confirmation items are read before confirming, because confirming moves the flow on.
        val items = confirmation(reload)
        assertTrue(items.toString(), items.containsAll(listOf("Celular Andino", user.phone, "$5.000")))
        signAndFinish(reload)

        val success = next(ProductSuccessActivity::class.java)
        assertEquals("¡Listo! Recargaste tu celular Celular Andino por $5000", success.text(R.id.lblTitle))
        // This returns to the dashboard that is still held in main, where the history tab is then
        // selected.
        success.findViewById<View>(R.id.btnBottom).performClick()

        // The recharge is in the history.
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_history
        // The history loads asynchronously, so the test waits for a row with the amount before
        // checking its wording.
        waitUntil { main.rows().any { it.contains("$5.000") } }
        assertTrue(main.rows().toString(), main.rows().any { it.contains(app.getString(R.string.you_recharged_a_phone)) })
    }

    @Test
    fun rechargeByPackageWithTheSavedAccountAndSeeTheServersFailure() {
        // With a saved account, the flow after the package detail shows the select-bank screen
        // rather than the add-bank form.
        val user = userAllowedToRecharge(withBankAccount = true)
        val main = toDashboard()
        val reload = openReload(main)

        var screen = reload.step<ReloadPhoneNumberFragment>()
        screen.findViewById<MoniTextInput>(R.id.editNumber).setText(user.phone)
        tap(screen, R.id.btnContinue)
        chooseOperator(reload, 1)
        tap(reload.step<ReloadTypeFragment>(), R.id.btnPackage)

        // Category, then package.
        val layout = reload.step<ReloadSelectPackageFragment>().findViewById<LinearLayout>(R.id.layout)
        // The same layout first holds the two category labels. After a click it is refilled with
        // package buttons, so the second wait checks the type of the first child to know the swap
        // happened.
        waitUntil { layout.isShown && layout.childCount == 2 }
        assertEquals(listOf("Combos", "Datos"), (0 until 2).map { (layout.getChildAt(it) as TextView).text.toString() })
        layout.getChildAt(0).performClick()
        waitUntil { layout.isShown && layout.getChildAt(0) is MoniPackageButton }
        assertEquals(2, layout.childCount)
        layout.getChildAt(0).performClick()

        // Its detail.
        screen = reload.step<ReloadDetailFragment>()
        assertEquals("MóvilSur", screen.text(R.id.txtCompany))
        assertEquals(user.phone, screen.text(R.id.txtPhoneNumber))
        assertEquals("$12.000", screen.text(R.id.txtAmount))
        tap(screen, R.id.btnContinue)

        // The saved account is offered and chosen.
        screen = reload.step<ReloadSelectBankFragment>()
        waitUntil { screen.findViewById<View>(R.id.bankAccountsLayout).isShown }
        tap(screen, R.id.btnContinue)

        val items = confirmation(reload)
        assertTrue(items.toString(), items.containsAll(listOf("MóvilSur", "2 GB + 200 minutos por 15 días", "$12.000")))

        // Meanwhile the user sends the ID photos again: the server then refuses the recharge (on Pusher).
        runBlocking { get<IdentificationDataProvider>().sendPhotos(photos()) }
        signAndFinish(reload)

        val failure = next(ProductStateActivity::class.java)
        assertEquals("No pude realizar la recarga", failure.text(R.id.lblTitle))
        assertEquals("Tu documento de identidad aún no está aprobado.", failure.text(R.id.lblSubtitle))
    }

    @Test
    fun aNumberTheServerRefusesEndsOnTheFailureScreen() {
        userAllowedToRecharge(withBankAccount = true)
        val reload = openReload(toDashboard())

        // Ten digits pass the form; the server wants a mobile number (starting with 3).
        var screen = reload.step<ReloadPhoneNumberFragment>()
        // Ten digits are enough for the form. The number does not start with 3, so only the server
        // rejects it.
        screen.findViewById<MoniTextInput>(R.id.editNumber).setText("1234567890")
        // Back from the next step, the window holds as many layout listeners as before: the number's scroll
        // listener went with its old view.
        val listeners = { ReflectionHelpers.callInstanceMethod<Int>(
            ReflectionHelpers.getField<Any>(reload.window.decorView.viewTreeObserver, "mOnGlobalLayoutListeners"), "size") }
        val before = listeners()
        tap(screen, R.id.btnContinue)
        reload.step<ReloadSelectOperatorFragment>()
        // Going back recreates the phone-number view. An equal count shows that the listener added
        // for the old view was removed with it.
        reload.onBackPressed()
        screen = reload.step<ReloadPhoneNumberFragment>()
        assertEquals(before, listeners())
        tap(screen, R.id.btnContinue)
        chooseOperator(reload, 2)
        tap(reload.step<ReloadTypeFragment>(), R.id.btnMoney)
        tap(reload.step<ReloadConfigurationFragment>(), R.id.btnContinue)
        // The saved account from setup is offered, so continuing picks it without the add-bank
        // form.
        tap(reload.step<ReloadSelectBankFragment>(), R.id.btnContinue)
        assertTrue(confirmation(reload).containsAll(listOf("Ola Telecom", "1234567890", "$20.000")))
        signAndFinish(reload)

        val failure = next(ProductStateActivity::class.java)
        assertEquals("No pude realizar la recarga", failure.text(R.id.lblTitle))
        assertEquals("Ingresa un número de celular válido de 10 dígitos.", failure.text(R.id.lblSubtitle))
    }

    @Test
    fun anOutcomeLaterThanTheAppsWaitEndsOnTheFailureScreen() {
        userAllowedToRecharge(withBankAccount = true)
        val reload = openReload(toDashboard())
        val screen = reload.step<ReloadPhoneNumberFragment>()
        // A valid mobile number, so a failure here can only come from the wait for the outcome
        // running out.
        screen.findViewById<MoniTextInput>(R.id.editNumber).setText(otherPhone())
        tap(screen, R.id.btnContinue)
        chooseOperator(reload, 2)
        tap(reload.step<ReloadTypeFragment>(), R.id.btnMoney)
        tap(reload.step<ReloadConfigurationFragment>(), R.id.btnContinue)
        tap(reload.step<ReloadSelectBankFragment>(), R.id.btnContinue)
        confirmation(reload)
        signAndFinish(reload)

        // The app waits 10 s for the outcome on Pusher; the clock passes them before the server's answer.
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); shadowOf(app).peekNextStartedActivity() != null }
        assertEquals("No pude realizar la recarga", next(ProductStateActivity::class.java).text(R.id.lblTitle))
    }

    // ---- the gate ----

    @Test
    fun aRechargeLimitShowsTheServersMessage() {
        val user = userAllowedToRecharge(withBankAccount = true)
        val main = toDashboard()
        // Two numbers recharged today (by the app's own repositories, as setup), one after the other.
        val (account, id) = runBlocking {
            get<TermsDataProvider>().run { acceptTerms(); acceptTermsCredit() }
            get<BankDataProvider>().getBankAccounts().first().id to get<ProfileDataProvider>().getUserData(true)!!.id.toString()
        }
        for (n in listOf(user.phone, otherPhone())) {
            // Each reload starts only once the Pusher connection is back to DISCONNECTED, so the
            // two recharges run one after the other.
            waitUntil { get<Pusher>().connection.state == ConnectionState.DISCONNECTED }
            val done = runBlocking {
                get<ReloadDataProvider>().doReload(NewReload(provider = 1, value = "2000", number = n,
                    recharge_type = RechargeType.AmountReload(), bank_account = account, signature = "firma"), id)
            }
            // The server's message becomes the assertion text if the recharge fails.
            assertTrue(done.message, done.isSuccess)
        }
        clickReload(main)

        // ReloadActivity opens first and then hands over to the state screen carrying the server's
        // limit message.
        next(ReloadActivity::class.java)
        val state = next(ProductStateActivity::class.java)
        assertEquals("Puedes recargar máximo 2 números por día", state.text(R.id.lblTitle))
    }

    @Test
    fun anIdUnderReviewShowsTheReviewScreen() {
        userAllowedToRecharge()
        val main = toDashboard()
        // The photos are sent after the dashboard loaded, so the gate meets an ID under review.
        runBlocking { get<IdentificationDataProvider>().sendPhotos(photos()) }
        clickReload(main)

        next(ReloadActivity::class.java)
        val state = next(ProductStateActivity::class.java)
        assertEquals(app.getString(R.string.im_validating_your_cc), state.text(R.id.lblTitle))
        assertEquals(app.getString(R.string.ill_let_you_know_when_i_finish), state.text(R.id.lblSubtitle))
    }

    @Test
    fun aPendingValidationOpensTheValidations() {
        userAllowedToRecharge()
        val main = toDashboard()
        // The ID is sent again with unreadable pictures, and rejected.
        runBlocking { get<IdentificationDataProvider>().sendPhotos(photos(readable = false)) }
        // Polls compliance until the national ID is reported pending, which means the unreadable
        // photos were rejected.
        waitForServer { runBlocking { get<ReloadDataProvider>().getCompliance().productCompliance.nationalId } }
        clickReload(main)

        next(ReloadActivity::class.java)
        val validations = next(ValidationsActivity::class.java)
        // ValidationsActivity receives the pending items as a serialized ProductCompliance. Only
        // the national ID should be flagged.
        val pending = validations.intent.getSerializableExtra("extra_validations") as ProductCompliance
        assertTrue(pending.nationalId)
        assertFalse(pending.phone || pending.email || pending.address || pending.profile)
    }

    // ---- setup: a user allowed to recharge (other jobs' screens, driven through the app's repositories) ----

    class User(val email: String, val phone: String)

    private fun userAllowedToRecharge(withBankAccount: Boolean = false): User {
        /**
         * A shared counter plus the seconds clock mod 100000 keeps emails and ID numbers distinct
         * across tests and runs. For example, stamp 42 and n 3 give the ID number "700042003",
         * which is "7", then 5 digits, then 3 digits.
         */
        val n = serial.incrementAndGet()
        val stamp = (System.currentTimeMillis() / 1000) % 100000
        val user = User("recarga$stamp-$n@example.com", otherPhone())
        runBlocking {
            get<AuthDataProvider>().signUp(user.email, PASSWORD, PASSWORD)
            get<PersonalDataProvider>().sendData("Ana", "Pérez", 1, 1, "7${stamp.toString().padStart(5, '0')}${n.toString().padStart(3, '0')}")
            // The codes come from what the replacement server last issued for that address or
            // number. The !! fails setup if none was sent.
            get<EmailDataProvider>().run { confirm(getEmails().first().id, ReplacementServer.lastCode(user.email)!!) }
            get<PhoneDataProvider>().run { confirmPhone(addPhone(user.phone).id, ReplacementServer.lastCode(user.phone)!!) }
            get<AddressDataProvider>().saveAddress(Address(null, 11, 1101, "Calle 10 # 5-20", null, null))
            if (withBankAccount) get<BankDataProvider>().addBankAccount(2, 0, "0098765432")
            get<IdentificationDataProvider>().sendPhotos(photos())
        }
        /**
         * Setup ends only when the dashboard no longer lists the national ID as pending, which
         * means the review has finished.
         */
        waitForServer {
            runBlocking { get<DashboardDataProvider>().run { fetchDashboardInformation(true); !pendingValidations().nationalId } }
        }
        return user
    }

    private fun photos(readable: Boolean = true): IdentificationValidationDetail {
        // A blank 64×40 PNG counts as readable. The unreadable variant sends 100 zero bytes under
        // the same PNG data-URL prefix.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        val image = "data:image/png;base64," + Base64.getEncoder().encodeToString(if (readable) png else ByteArray(100))
        return IdentificationValidationDetail(type = IdentificationType.CedulaCiudadania(), images = listOf(image, image), validationPercent = 100f)
    }

    /**
     * Returns "31" plus 8 digits taken from nanoTime mod 100,000,000 and zero-padded. For example,
     * a remainder of 123456 gives "3100123456", a 10-digit number starting with 3.
     */
    private fun otherPhone() = "31" + (System.nanoTime() % 100_000_000).toString().padStart(8, '0')

    /** Asks the server at most twice a second (the ID review takes 5 s). */
    private fun waitForServer(done: () -> Boolean) {
        // next starts at 0, so the first check runs at once. After each check, done() is skipped
        // for 500 ms, which gives at most two server calls per second.
        var next = 0L
        waitUntil(12) { System.currentTimeMillis() >= next && done().also { next = System.currentTimeMillis() + 500 } }
    }

    // ---- the screens ----

    private fun toDashboard(): MainNavigationActivity {
        // The app is started from its launcher intent. The main screen gets a longer wait, 20,
        // than the default.
        start(SplashActivity::class.java, launcherIntent())
        next(ScoreActivity::class.java)
        val main = next(MainNavigationActivity::class.java, 20)
        // The reload button only works once it has a click listener, so tapping it earlier would
        // do nothing.
        waitUntil { main.findViewById<View>(R.id.btnReload)?.hasOnClickListeners() == true }
        return main
    }

    private fun clickReload(main: MainNavigationActivity) = main.findViewById<View>(R.id.btnReload).performClick()

    private fun openReload(main: MainNavigationActivity): ReloadActivity {
        clickReload(main)
        return next(ReloadActivity::class.java)
    }

    /** The view of the flow's current screen, once it is a [F] and shown. */
    private inline fun <reified F : Fragment> ReloadActivity.step(): View {
        // The nav host's primaryNavigationFragment is looked up again on each call, because
        // navigating replaces it.
        val current = { supportFragmentManager.findFragmentById(R.id.reloadNavHostFragment)?.childFragmentManager?.primaryNavigationFragment }
        waitUntil { current().let { it is F && it.view?.isShown == true } }
        return current()!!.requireView()
    }

    private fun chooseOperator(reload: ReloadActivity, index: Int) {
        val grid = reload.step<ReloadSelectOperatorFragment>().findViewById<GridLayout>(R.id.gridProviders)
        // Exactly three operators are expected. The index given by the caller picks which one is
        // clicked.
        waitUntil { grid.isShown && grid.childCount == 3 }
        grid.getChildAt(index).performClick()
    }

    private fun confirmation(reload: ReloadActivity): List<String> {
        val screen = reload.step<ReloadConfirmationFragment>()
        // texts() walks the whole items layout, so each label and value becomes its own entry.
        // This lets callers check membership without knowing the row layout.
        val items = screen.findViewById<ViewGroup>(R.id.layoutItems).texts()
        tap(screen, R.id.btnConfirm)
        return items
    }

    /** Taps a button once the screen shows it enabled. */
    private fun tap(screen: View, id: Int) {
        // Clicking before the view is shown and enabled would be ignored, so the tap waits.
        waitUntil { screen.findViewById<View>(id).let { it.isShown && it.isEnabled } }
        screen.findViewById<View>(id).performClick()
    }

    /** Draws a stroke on the real SignaturePad, then finishes the recharge. */
    private fun signAndFinish(reload: ReloadActivity) {
        val screen = reload.step<ReloadSignatureFragment>()
        val pad = screen.findViewById<View>(R.id.signaturePad)
        val finish = screen.findViewById<View>(R.id.btnFinishReload)
        // The pad needs a size before the touch coordinates fall inside it.
        waitUntil { pad.width > 0 }
        assertFalse("nothing signed yet", finish.isEnabled)
        val t = SystemClock.uptimeMillis()
        // The events share a down time t. There are 12 moves 16 ms apart, x runs from 32 to 164,
        // and y cycles through 20, 30, 40 and 50. The up comes at 220 ms.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20f, 20f, 0))
        for (i in 1..12) pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 20f + i * 12, 20f + (i % 4) * 10, 0))
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 170f, 40f, 0))
        assertTrue("signed", finish.isEnabled)
        finish.performClick()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Depth-first in child order: a TextView gives its text, a group gives its children's texts,
     * and any other view gives nothing.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /** The rows the history list shows, each as its texts joined. */
    private fun MainNavigationActivity.rows(): List<String> =
        findViewById<RecyclerView>(R.id.recyclerView)?.let { list -> (0 until list.childCount).map { list.getChildAt(it).texts().joinToString(" ") } }
            ?: emptyList()

    companion object {
        // The password is used for both fields of each sign-up.
        const val PASSWORD = "Recargas-2024"
        // Shared by every test in the class, so each generated user gets a distinct suffix.
        val serial = AtomicInteger()
    }
}
