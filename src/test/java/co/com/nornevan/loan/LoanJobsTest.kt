/*
 * Drives the loan, membership and assistance screens end to end under Robolectric against the
 * replacement server. Each test first builds its user directly through the injected repositories,
 * then clicks through real activities. The set-up helpers must run in order: sign-up, then
 * validations, then idApproved, which polls until the server's delayed ID review clears, and only
 * then the account, membership or active-loan helpers. The screen tests follow one pattern
 * throughout: wait for a view condition, act on it, then take over the next started activity. An
 * uncaught-exception handler installed before each test collects crashes, and the check after the
 * test turns them into a failure.
 */
package co.com.nornevan.loan

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import co.com.nornevan.android.AppScreens
import co.com.nornevan.feature.ui.button.MoniDashboardButton
import co.com.nornevan.feature.ui.dialog.MoniDialog
import co.com.nornevan.feature.ui.edit.MoniTextInput
import co.com.nornevan.feature.ui.radio.MoniRadioGroupHorizontal
import co.com.nornevan.feature.ui.spinner.MoniSpinner
import co.com.nornevan.feature.ui.state.ProductStateActivity
import co.com.nornevan.feature.ui.state.ProductSuccessActivity
import co.com.nornevan.loan.configuration.radio.MoniNewRadioButton
import co.com.nornevan.loan.configuration.radio.MoniNewRadioGroup
import co.com.nornevan.loan.onboard.LoanOnBoardDialog
import co.com.nornevan.main.dashboard.MainNavigationActivity
import co.com.nornevan.main.score.ScoreActivity
import co.com.nornevan.main.splash.SplashActivity
import co.com.nornevan.membership.ui.activateMembership.ActivateMembershipActivity
import co.com.nornevan.membership.ui.activeMembership.ActiveMembershipActivity
import co.com.nornevan.model.address.Address
import co.com.nornevan.model.identification.IdentificationValidationDetail
import co.com.nornevan.model.loan.NewLoan
import co.com.nornevan.model.membership.MembershipSubscriptionPlan
import co.com.nornevan.model.product.ProductCompliance
import co.com.nornevan.network.service.dashboard.DashboardNetworkProvider
import co.com.nornevan.repository.address.AddressDataProvider
import co.com.nornevan.repository.bank.BankDataProvider
import co.com.nornevan.repository.dashboard.DashboardDataProvider
import co.com.nornevan.repository.dashboard.DashboardRepository
import co.com.nornevan.repository.email.EmailDataProvider
import co.com.nornevan.repository.identification.IdentificationDataProvider
import co.com.nornevan.repository.loan.LoanDataProvider
import co.com.nornevan.repository.login.AuthDataProvider
import co.com.nornevan.repository.membership.MembershipDataProvider
import co.com.nornevan.repository.personaldata.PersonalDataProvider
import co.com.nornevan.repository.phone.PhoneDataProvider
import co.com.nornevan.repository.profile.ProfileDataProvider
import co.com.nornevan.repository.terms.TermsDataProvider
import co.com.nornevan.terms.display.DocumentHtmlActivity
import co.com.nornevan.validation.ValidationsActivity
import co.nornevan.assistance.ui.AssistanceActivity
import co.nornevan.assistance.ui.AssistanceDetailActivity
import co.nornevan.assistance.ui.AssistanceViewModel
import co.nornevan.assistance.ui.TycAssistanceActivity
import com.github.gcacace.signaturepad.views.SignaturePad
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.server.ReplacementServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.util.Base64
import javax.imageio.ImageIO

/**
 * Jobs of issue 11 through the real screens against the replacement server: request a loan, activate and
 * cancel the membership, use the assistance benefits. The user each job needs is made beforehand through the
 * app's own repositories (the jobs that make it are tested elsewhere).
 */
class LoanJobsTest : AppScreens() {

    /**
     * Filled by the handler set in crashes() and read after the test, so a crash on this thread
     * fails the test instead of ending the run.
     */
    private val crashes = mutableListOf<Throwable>()

    /** An exception no one catches on the main thread (e.g. in a view model's coroutine) would end the app. */
    @Before
    fun crashes() {
        // The handler only records the exception; the test goes on, and noCrash reports it once
        // the test has finished.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes.add(e) }
    }

    @After
    fun noCrash() {
        // Only the first recorded crash is reported, attached as the cause; any later ones are
        // dropped.
        crashes.firstOrNull()?.let { throw AssertionError("The app crashed", it) }
    }

    // ---- set-up: a user made through the app's repositories ----

    private inline fun <reified T : Any> repo(): T = KoinContextHandler.get().get()

    /**
     * A value whose magnitude stays under one billion, varying between calls, used to make phone
     * numbers, document numbers and account numbers differ from run to run.
     */
    private fun unique(): Long = System.nanoTime() % 1_000_000_000L

    /** Signs up [email] and completes what the loan's compliance asks; the app keeps the user as its start does. */
    private fun user(email: String) = runBlocking {
        signUp(email)
        validations(email)
        repo<ProfileDataProvider>().getUserData(forceRefresh = true)
    }

    private suspend fun signUp(email: String) {
        repo<AuthDataProvider>().signUp(email, "Clave.Segura.77", "Clave.Segura.77")
        // Adding 2,000,000,000 gives a ten-digit number for any non-negative unique() value, and
        // take(10) keeps at most ten characters.
        repo<PersonalDataProvider>().sendData("Ana", "Pérez", 1, 2, (2_000_000_000L + unique()).toString().take(10))
    }

    /** Email and phone confirmed, the address given and the ID photos sent (the server reviews them in 5 s). */
    private suspend fun validations(email: String) {
        // Takes the first email the server lists for the new user and confirms it with the last
        // code the replacement server recorded for that address; the !! fails the set-up if no
        // code was sent.
        val mail = repo<EmailDataProvider>().getEmails().first()
        repo<EmailDataProvider>().confirm(mail.id, ReplacementServer.lastCode(email)!!)
        // "3" followed by nine digits: padStart only pads a short value with zeros and never
        // shortens a longer one.
        val number = "3" + unique().toString().padStart(9, '0')
        val phone = repo<PhoneDataProvider>().addPhone(number)
        repo<PhoneDataProvider>().confirmPhone(phone.id, ReplacementServer.lastCode(number)!!)
        repo<AddressDataProvider>().saveAddress(Address(null, 11, 1101, "Calle 10 # 5-20", null, null))
        // A blank 64×40 RGB image encoded as JPEG in memory; the same data URI is sent twice as
        // the two ID photos, with a validation percent of 100.
        val jpeg = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB), "jpg", it) }
        val image = "data:image/jpg;base64," + Base64.getEncoder().encodeToString(jpeg.toByteArray())
        repo<IdentificationDataProvider>().sendPhotos(IdentificationValidationDetail(images = listOf(image, image), validationPercent = 100f))
    }

    /** Waits for the server's ID review (5 s); asks with a repository of its own, leaving the app's snapshot alone. */
    private fun idApproved() = runBlocking {
        // The loop asks for a fresh dashboard on each round, breaks once the national ID no longer
        // counts as pending, and fails the assertion once 15 s have passed, checking every 300 ms.
        val dashboard = DashboardRepository(repo<DashboardNetworkProvider>())
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            dashboard.fetchDashboardInformation(forceRefresh = true)
            if (!dashboard.pendingValidations().nationalId) break
            assertTrue("ID review", System.currentTimeMillis() < end)
            Thread.sleep(300)
        }
    }

    /** A savings account at the first bank, added through the app's repository. */
    private fun account(number: String = "0099" + unique()): Int =
        runBlocking { repo<BankDataProvider>().addBankAccount(1, 0, number).id!! }

    /**
     * Subscribes the plan on the given account id and passes the string literal as the plan's last
     * argument.
     */
    private fun membership(account: Int) = runBlocking {
        repo<MembershipDataProvider>().subscribePlan(MembershipSubscriptionPlan(account, "firma"))
    }

    /** A loan waiting for its payout (server state 1, an active loan). */
    private fun activeLoan(account: Int) = runBlocking {
        // Both sets of terms are accepted and the score is fetched before finishLoan. The
        // complianceGate test shows that the score request is what makes an offer exist. The loan
        // is for 100,000 in 1 installment on the given account.
        repo<TermsDataProvider>().acceptTermsCredit()
        repo<TermsDataProvider>().acceptTerms()
        repo<ProfileDataProvider>().getScore()
        repo<LoanDataProvider>().finishLoan(NewLoan(account, 100000, 1, "firma"))
    }

    // ---- screens ----

    /** Runs the main looper a little ahead of its clock (frames and layout passes). */
    private fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Walks the tree depth first and collects the text of every TextView in child order; buttons
     * are TextViews, so their labels are collected as well. Any other leaf view adds nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * isShown also requires every ancestor to be visible and attached, so a view inside a hidden
     * step counts as not shown. A missing view (null) also counts as not shown.
     */
    private fun shown(v: View?) = v != null && v.isShown

    /** Opens the app from its launcher and reaches the dashboard; returns it with its controller. */
    private fun dashboard(): ActivityController<MainNavigationActivity> {
        // The launcher intent starts the splash screen; the score screen and then the dashboard
        // are taken over in turn, and the dashboard's controller is returned so tests can pause it
        // and bring it back.
        Robolectric.buildActivity(SplashActivity::class.java, launcherIntent()).setup()
        next(ScoreActivity::class.java)
        return nextController(MainNavigationActivity::class.java)
    }

    /**
     * Draws one stroke of ten touch events. The frames call comes first so the pad has been laid
     * out with a non-zero size.
     */
    private fun sign(pad: SignaturePad) {
        frames()
        assertTrue("pad laid out", pad.width > 0 && pad.height > 0)
        val t = SystemClock.uptimeMillis()
        // Event i falls at t + 20·i ms and at x = 30 + 20·i, with y cycling through 30, 45 and 60.
        // For example, i = 9 gives x = 210 and y = 30, so the stroke spans 180 px across.
        fun ev(action: Int, i: Int) = MotionEvent.obtain(t, t + i * 20L, action, 30f + i * 20, 30f + (i % 3) * 15, 0)
        pad.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 0))
        for (i in 1..8) pad.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, i))
        pad.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 9))
        // Confirms the pad actually recorded the stroke, since the accept buttons depend on it.
        assertFalse(pad.isEmpty)
    }

    // ---- job 17: request a loan ----

    @Test
    fun requestLoanFromDashboardSignedAndPaidOut() {
        // Creates the user first, then waits for the ID review, so the dashboard is opened with no
        // validation pending.
        user("loan-job@example.com")
        idApproved()
        val main = dashboard()
        val btnLoan = main.get().findViewById<MoniDashboardButton>(co.com.nornevan.main.R.id.btnLoan)
        // The dashboard button becomes usable only after the dashboard data arrives; clicking
        // earlier would do nothing.
        waitUntil { btnLoan.hasOnClickListeners() && btnLoan.isClickable }
        btnLoan.performClick()
        // Pauses the dashboard as happens when the loan screen covers it; the controller is
        // resumed at the end of the test.
        main.pause()
        val loan = next(LoanActivity::class.java)

        // First use: the on-board dialog, skipped.
        waitUntil { ShadowDialog.getLatestDialog() is LoanOnBoardDialog }
        val onBoard = ShadowDialog.getLatestDialog()
        // The dialog's whole view tree is searched, since the text is not bound to a known id.
        assertTrue(texts(onBoard.window!!.decorView).contains(loan.getString(R.string.request_your_loan_instantly)))
        onBoard.findViewById<TextView>(co.com.nornevan.feature.R.id.lblOmit).performClick()
        assertFalse(onBoard.isShowing)

        // Step 1: amount and installments from the server's offer, with the membership opt-in.
        val seekBar = loan.findViewById<SeekBar>(R.id.seekBarAmount)
        // The offer has loaded once the scroll content is shown and the slider has a range.
        waitUntil { shown(loan.findViewById(R.id.scroll)) && seekBar.max > 0 }
        assertEquals("$50.000", loan.findViewById<TextView>(R.id.lblMin).text.toString())
        assertEquals("$400.000", loan.findViewById<TextView>(R.id.lblMax).text.toString())
        // The chosen amount starts at the offer's maximum.
        assertEquals("$400.000", loan.findViewById<TextView>(R.id.txtAmount).text.toString())
        // Progress 5 is 50,000 + 5 × 10,000 = 100,000, the step the offer test below traces in
        // full.
        seekBar.progress = 5
        assertEquals("$100.000", loan.findViewById<TextView>(R.id.txtAmount).text.toString())
        val quotas = loan.findViewById<MoniNewRadioGroup>(R.id.rgQuotas)
        // Each radio button carries its installment count; this offer has exactly three options:
        // 1, 2 and 3.
        assertEquals(listOf(1, 2, 3), (0 until quotas.childCount).map { (quotas.getChildAt(it) as MoniNewRadioButton).quotas })
        (quotas.getChildAt(1) as MoniNewRadioButton).performClick()
        // Clicking the second button selects the two-installment option.
        assertEquals(2, quotas.selected!!.quotas)
        val btnContinue = loan.findViewById<Button>(R.id.btnContinue)
        waitUntil { shown(loan.findViewById(R.id.membershipWidget)) }
        // Without a held membership, Continue stays disabled until the membership switch is turned
        // on.
        assertFalse(btnContinue.isEnabled)
        loan.findViewById<Switch>(co.com.nornevan.membership.R.id.switchActivate).performClick()
        assertTrue(btnContinue.isEnabled)
        btnContinue.performClick()

        // Step 2: no account yet, so one is added.
        waitUntil { loan.findViewById<View>(R.id.btnAddBank)?.let { shown(it) && it is Button } == true }
        loan.findViewById<Button>(R.id.btnAddBank).performClick()
        // The bank spinner only has a selection once the bank list has loaded, so selecting
        // earlier could find no items.
        waitUntil { shown(loan.findViewById(R.id.txtNumber)) && loan.findViewById<MoniSpinner>(R.id.spinnerBank).selectedItem != null }
        loan.findViewById<MoniSpinner>(R.id.spinnerBank).setSelection(1)
        loan.findViewById<MoniSpinner>(R.id.spinnerAccountType).setSelection(0)
        loan.findViewById<MoniTextInput>(R.id.txtNumber).setText("004512345678")
        val btnAdd = loan.findViewById<Button>(R.id.btnAdd)
        // Add becomes enabled only once bank, type and number are filled in.
        waitUntil { btnAdd.isEnabled }
        btnAdd.performClick()

        // Step 3: confirmation, its detail dialogs, then the signature.
        waitUntil { shown(loan.findViewById(R.id.btnConfirm)) }
        assertEquals("$100.000", loan.findViewById<TextView>(R.id.lblAmount).text.toString())
        // The confirmation shows only the tail of the account number, so only its last four digits
        // are compared.
        assertTrue(loan.findViewById<TextView>(R.id.txtBankAccount).text.endsWith("5678"))
        val quota = loan.findViewById<TextView>(R.id.lblQuotaAmount).text.toString()
        // Turns the shown money text back into a number. drop(1) removes the currency sign, dots
        // are thousands separators and the comma is the decimal mark. For example, "$35.123,45"
        // becomes 35123.45, which must equal the radio button's amount.
        assertEquals((quotas.getChildAt(1) as MoniNewRadioButton).amount, quota.drop(1).replace(".", "").replace(",", ".").toFloat())
        loan.findViewById<TextView>(R.id.btnDetails).performClick()
        // Waits until the dialog fragment is resumed, because requireView on the next line fails
        // before its view exists.
        waitUntil { loan.supportFragmentManager.findFragmentByTag("tag_details_fragment")?.isResumed == true }
        val detail = loan.supportFragmentManager.findFragmentByTag("tag_details_fragment") as DialogFragment
        assertTrue(texts(detail.requireView()).any { it.contains("100.000") })
        detail.dismiss()
        // The membership widget has its own btnDetails; the search starts inside the widget so it
        // does not hit the loan's details button that carries the same id.
        loan.findViewById<View>(R.id.moniYourMembershipWidget).findViewById<TextView>(R.id.btnDetails).performClick()
        waitUntil { loan.supportFragmentManager.findFragmentByTag("tag_membership_details_fragment")?.isResumed == true }
        val membership = loan.supportFragmentManager.findFragmentByTag("tag_membership_details_fragment") as DialogFragment
        // The membership's price appears in its detail dialog.
        assertTrue(texts(membership.requireView()).any { it.contains("19.900") })
        membership.dismiss()
        // Runs the pending tasks so both dismissals finish before Confirm is clicked.
        shadowOf(Looper.getMainLooper()).idle()
        loan.findViewById<Button>(R.id.btnConfirm).performClick()

        // A document, read before signing.
        waitUntil { shown(loan.findViewById(R.id.signaturePad)) }
        val items = loan.findViewById<ViewGroup>(R.id.layoutItems)
        // The signature step lists seven documents; the read button of the seventh opens the loan
        // contract.
        assertEquals(7, items.childCount)
        items.getChildAt(6).findViewById<View>(co.com.nornevan.membership.R.id.btnRead).performClick()
        val document = next(DocumentHtmlActivity::class.java)
        val page = document.findViewById<WebView>(co.com.nornevan.terms.R.id.webView)
        // The document screen loads its HTML through loadDataWithBaseURL, so the shadow records
        // the page's content once it is loaded.
        waitUntil { shadowOf(page).lastLoadDataWithBaseURL != null }
        val contract = shadowOf(page).lastLoadDataWithBaseURL.data
        // The contract must show the chosen amount and the two-installment count; the whole
        // contract text is the failure message.
        assertTrue(contract, contract.contains("Contrato de mutuo") && contract.contains("100.000") && contract.contains("a 2 cuota"))
        document.finish()

        val btnAccept = loan.findViewById<Button>(R.id.btnAccept)
        // Accept stays disabled until the pad holds a signature.
        assertFalse(btnAccept.isEnabled)
        sign(loan.findViewById(R.id.signaturePad))
        assertTrue(btnAccept.isEnabled)
        btnAccept.performClick()

        // The payout comes through Pusher.
        val success = next(ProductSuccessActivity::class.java)
        assertEquals(success.getString(R.string.your_money_is_accredited), success.findViewById<TextView>(R.id.lblTitle).text.toString())
        // The subtitle ends with the name of the bank chosen at position 1 of the spinner.
        assertEquals(success.getString(R.string.i_deposited_in_your_account) + " Cafetero del Norte",
            success.findViewById<TextView>(R.id.lblSubtitle).text.toString())
        // The loan screen closes itself once the success screen opens.
        assertTrue(loan.isFinishing)
        success.findViewById<Button>(R.id.btnBottom).performClick()

        // Back on the dashboard (after the rating prompt): the loan shows in upcoming payments and history.
        main.stop().restart().start().resume()
        val home = main.get()
        // A rating prompt shows first on return and must be closed before the dashboard can be
        // used.
        waitUntil { home.supportFragmentManager.findFragmentByTag("tag_rating_fragment")?.isResumed == true }
        (home.supportFragmentManager.findFragmentByTag("tag_rating_fragment") as DialogFragment).requireView()
            .findViewById<View>(co.com.nornevan.main.R.id.lblContinue).performClick()
        val returns = home.findViewById<View>(co.com.nornevan.main.R.id.btnReturnsNotif)
        waitUntil { shown(returns) && returns.hasOnClickListeners() }
        returns.performClick()
        waitUntil { home.supportFragmentManager.findFragmentByTag("tag_returns_fragment")?.isResumed == true }
        val upcoming = home.supportFragmentManager.findFragmentByTag("tag_returns_fragment") as DialogFragment
        // The upcoming payment must show the same installment text as the confirmation step.
        assertTrue(texts(upcoming.requireView()).containsAll(listOf("Tu próxima devolución", quota)))
        upcoming.dismiss()
        // Switching the bottom navigation to history shows the new loan among the user's
        // movements.
        home.findViewById<BottomNavigationView>(co.com.nornevan.main.R.id.nav_view).selectedItemId = co.com.nornevan.main.R.id.navigation_history
        waitUntil { texts(home.window.decorView).containsAll(listOf("Pediste un préstamo", "$100.000")) }
    }

    // ---- job 19: activate the membership ----

    @Test
    fun activateMembershipFromDashboard() {
        user("membership-job@example.com")
        idApproved()
        val main = dashboard()
        val home = main.get()
        val widget = home.findViewById<View>(co.com.nornevan.main.R.id.btnActivateMembership)
        // The activation widget must be visible and wired before it is clicked.
        waitUntil { shown(widget) && widget.hasOnClickListeners() }
        widget.performClick()
        main.pause()
        val activate = next(ActivateMembershipActivity::class.java)
        // A lambda, so each call finds whichever view currently carries this id as the steps
        // replace one another.
        val btnActivate = { activate.findViewById<View>(co.com.nornevan.membership.R.id.btnActivateMembership) }

        // The plan's detail, from the active plan and the loan offer.
        waitUntil { shown(activate.findViewById(co.com.nornevan.membership.R.id.detailCard)) && btnActivate().isEnabled }
        assertEquals("$19.900", activate.findViewById<TextView>(co.com.nornevan.membership.R.id.txtAmount).text.toString())
        // The plan's listed items include the loan offer's maximum amount.
        assertTrue(activate.findViewById<TextView>(co.com.nornevan.membership.R.id.txtItems).text.contains("$400.000"))
        btnActivate().performClick()

        // No account yet: straight to adding one, then back to the list with it chosen.
        waitUntil { shown(activate.findViewById(co.com.nornevan.bank.R.id.txtNumber)) &&
            activate.findViewById<MoniSpinner>(co.com.nornevan.bank.R.id.spinnerBank).selectedItem != null }
        activate.findViewById<MoniSpinner>(co.com.nornevan.bank.R.id.spinnerBank).setSelection(2)
        activate.findViewById<MoniSpinner>(co.com.nornevan.bank.R.id.spinnerAccountType).setSelection(1)
        activate.findViewById<MoniTextInput>(co.com.nornevan.bank.R.id.txtNumber).setText("7766554433")
        // The button is waited on until it is enabled, then clicked.
        activate.findViewById<Button>(co.com.nornevan.bank.R.id.btnAdd).also { b -> waitUntil { b.isEnabled } }.performClick()
        val accounts = { activate.findViewById<MoniRadioGroupHorizontal>(co.com.nornevan.feature.R.id.rgCbu) }
        // After adding, the account list holds exactly the one new account.
        waitUntil { accounts()?.let { shown(it) && it.childCount == 1 } == true }
        assertTrue(texts(accounts()).any { it.endsWith("4433") })
        activate.findViewById<Button>(co.com.nornevan.bank.R.id.btnContinue).performClick()

        // Confirmation, then the signature.
        waitUntil { shown(activate.findViewById(co.com.nornevan.membership.R.id.lblDate)) }
        assertEquals("$19.900", activate.findViewById<TextView>(co.com.nornevan.membership.R.id.lblAmount).text.toString())
        assertTrue(activate.findViewById<TextView>(co.com.nornevan.membership.R.id.txtCbu).text.endsWith("4433"))
        // On the confirmation step the same button id moves on to the signature.
        btnActivate().performClick()
        waitUntil { shown(activate.findViewById(co.com.nornevan.membership.R.id.signaturePad)) }
        sign(activate.findViewById(co.com.nornevan.membership.R.id.signaturePad))
        // Once signed, the activation button is enabled again and sends the subscription.
        assertTrue(btnActivate().isEnabled)
        btnActivate().performClick()

        // Success, and the dashboard no longer offers the activation.
        waitUntil { shown(activate.findViewById(co.com.nornevan.membership.R.id.btnGoToHome)) }
        activate.findViewById<View>(co.com.nornevan.membership.R.id.btnGoToHome).performClick()
        assertTrue(activate.isFinishing)
        // Resuming the dashboard makes it read its data again; the test ends only when the
        // activation widget is gone and the assistance button is clickable.
        main.stop().restart().start().resume()
        val assistance = home.findViewById<MoniDashboardButton>(co.com.nornevan.main.R.id.btnAssistance)
        waitUntil { !shown(widget) && assistance.isClickable }
    }

    // ---- job 20: view and cancel the membership ----

    @Test
    fun viewAndCancelMembershipFromItsLink() {
        user("cancel-job@example.com")
        // The membership is subscribed before the ID review completes, so the dashboard already
        // knows about it when the app opens.
        membership(account())
        idApproved()
        // Opens the app with a view intent for the membership link instead of the launcher; after
        // the splash, score and dashboard screens, the active membership screen follows.
        Robolectric.buildActivity(SplashActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("https://nornevan.com.co/membership"))).setup()
        next(ScoreActivity::class.java)
        val main = nextController(MainNavigationActivity::class.java)
        // Pauses the dashboard because the membership screen now covers it.
        main.pause()
        val active = next(ActiveMembershipActivity::class.java)
        val cancel = active.findViewById<TextView>(co.com.nornevan.membership.R.id.btnCancelMembership)
        // Waits until the amount is filled in and the cancel link is shown, which means the
        // membership data has arrived.
        waitUntil { active.findViewById<TextView>(co.com.nornevan.membership.R.id.txtAmount).text.isNotEmpty() && shown(cancel) }
        assertEquals("$19.900", active.findViewById<TextView>(co.com.nornevan.membership.R.id.txtAmount).text.toString())
        // The bank name comes from the bank-1 account that account() creates.
        assertEquals("Banco de la Sabana", active.findViewById<TextView>(co.com.nornevan.membership.R.id.txtBankName).text.toString())
        cancel.performClick()
        // These buttons belong to later steps, so they are looked up again on each call rather
        // than once.
        val confirm = { active.findViewById<Button>(co.com.nornevan.membership.R.id.btnCancelMyMembership) }
        waitUntil { shown(confirm()) }
        confirm().performClick()
        val done = { active.findViewById<Button>(co.com.nornevan.membership.R.id.btnContinue) }
        waitUntil { shown(done()) }
        done().performClick()
        // Confirming the cancellation and continuing closes the membership screen.
        assertTrue(active.isFinishing)

        // The dashboard offers the activation again.
        main.stop().restart().start().resume()
        // Once the membership is canceled, the activation widget shows on the dashboard again.
        val widget = main.get().findViewById<View>(co.com.nornevan.main.R.id.btnActivateMembership)
        waitUntil { shown(widget) }
    }

    @Test
    fun membershipCannotBeCanceledWhileALoanIsActive() {
        user("cancel-loan@example.com")
        // The same account backs both the membership and the active loan.
        val account = account()
        membership(account)
        idApproved()
        activeLoan(account)
        // As on the way back from the loan: the dashboard's snapshot, which the screen reads, is refreshed.
        runBlocking { repo<DashboardDataProvider>().fetchDashboardInformation(forceRefresh = true) }
        // Opens the membership screen directly, without the dashboard.
        val active = start(ActiveMembershipActivity::class.java)
        waitUntil { active.findViewById<TextView>(co.com.nornevan.membership.R.id.txtAmount).text.isNotEmpty() }
        // Lets any late visibility change settle before checking that the cancel link stays
        // hidden.
        frames()
        assertFalse(shown(active.findViewById(co.com.nornevan.membership.R.id.btnCancelMembership)))
    }

    // ---- job 21: assistance benefits ----

    @Test
    fun assistanceBenefitDetailPhoneAndTerms() {
        user("assistance-job@example.com")
        membership(account())
        idApproved()
        val main = dashboard()
        // The assistance button is shown here because the user holds a membership.
        val button = main.get().findViewById<MoniDashboardButton>(co.com.nornevan.main.R.id.btnAssistance)
        waitUntil { button.isClickable && button.hasOnClickListeners() }
        button.performClick()
        main.pause()
        val list = next(AssistanceActivity::class.java)
        val buttons = list.findViewById<ViewGroup>(co.nornevan.assistance.R.id.layoutButtons)
        // All three benefits must be listed before their order is checked.
        waitUntil { buttons.childCount == 3 }
        // A load reports success only once its list is there.
        val load = AssistanceViewModel(repo())
        val listAtSuccess = mutableListOf<Boolean>()
        // Records, at every success state, whether the list was already set at that moment.
        load.state.observeForever { if (it.isSuccess) listAtSuccess.add(load.assistanceList.value != null) }
        load.fetchAssistanceList()
        waitUntil { load.state.value?.isLoading == false }
        // Exactly one success state was seen, and the list was present when it arrived.
        assertEquals(listOf(true), listAtSuccess)
        assertEquals(listOf("Asistencia médica", "Asistencia al hogar", "Asistencia legal"),
            (0 until 3).map { texts(buttons.getChildAt(it)).first { t -> t.startsWith("Asistencia") } })
        // Opens the second benefit.
        buttons.getChildAt(1).performClick()

        val detail = next(AssistanceDetailActivity::class.java)
        assertEquals("Asistencia al hogar", detail.findViewById<TextView>(co.nornevan.assistance.R.id.lblTitle).text.toString())
        // The detail's event count and limit both come from the server's data for this benefit.
        assertEquals("2 eventos", detail.findViewById<TextView>(co.nornevan.assistance.R.id.lblEvents).text.toString())
        assertEquals("2", detail.findViewById<TextView>(co.nornevan.assistance.R.id.lblLimit).text.toString())
        detail.findViewById<View>(co.nornevan.assistance.R.id.btnCall).performClick()
        // nextStartedActivity takes the dial intent off the queue, so the terms screen is the next
        // one seen afterwards.
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:6015550102", dial.dataString)
        detail.findViewById<View>(co.nornevan.assistance.R.id.btnTermsAndConditions).performClick()

        val terms = next(TycAssistanceActivity::class.java)
        val text = terms.findViewById<TextView>(co.nornevan.assistance.R.id.lblTyc)
        waitUntil { text.text.contains("Términos de las asistencias") }
    }

    // ---- rules the loan rests on ----

    /**
     * The offer: the slider walks the server's amounts (by step_1 up to step_limit, then by step_2), each
     * installment count shows its first installment for the chosen amount, the choice survives going back,
     * and it is what is confirmed. A held membership needs no opt-in. With no Pusher event the loan is polled,
     * and a payout that fails (the server's failing account) ends on the rejected state screen. The day's
     * requests count whatever their outcome: after it and a loan paid out, the third request meets the daily limit.
     */
    @Test
    fun offerAndInstallmentChoiceThenFailedPayoutByPollingThenTheDailyLimit() {
        user("loan-offer@example.com")
        // The membership is held on this account number, and it is the user's only account, so the
        // payout later goes to it.
        membership(account("0000000000"))
        idApproved()
        runBlocking { repo<ProfileDataProvider>().getScore() }
        // The offer is fetched separately so the radio amounts can be checked against its
        // installments.
        val offer = runBlocking { repo<LoanDataProvider>().fetchLoanOptions() }
        val loan = start(LoanActivity::class.java)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Skips the on-board dialog, which shows on the first use of the loan screen.
        ShadowDialog.getLatestDialog().findViewById<TextView>(co.com.nornevan.feature.R.id.lblOmit).performClick()

        val seekBar = loan.findViewById<SeekBar>(R.id.seekBarAmount)
        val amount = loan.findViewById<TextView>(R.id.txtAmount)
        val quotas = loan.findViewById<MoniNewRadioGroup>(R.id.rgQuotas)
        val btnContinue = loan.findViewById<Button>(R.id.btnContinue)
        waitUntil { shown(loan.findViewById(R.id.scroll)) && seekBar.max > 0 }
        // 27 steps: 25 of 10,000 from 50,000 to 300,000, then 2 of 50,000 up to 400,000, as the
        // list below confirms point by point.
        assertEquals(27, seekBar.max)
        // Moves the slider and returns the amount shown; the screen updates the amount as the
        // slider's progress changes.
        val shownAt = { p: Int -> seekBar.progress = p; amount.text.toString() }
        assertEquals(listOf("$50.000", "$60.000", "$300.000", "$350.000", "$400.000"), listOf(0, 1, 25, 26, 27).map(shownAt))
        // Progress 25 selects 300,000, the amount looked up in the offer next.
        shownAt(25)
        val radios = (0 until quotas.childCount).map { quotas.getChildAt(it) as MoniNewRadioButton }
        // getValue throws if the offer has no entry for 300,000 or for a radio's count, which
        // would fail the test.
        assertEquals(radios.map { offer.options.getValue(300000).getValue(it.quotas).installments.first().total }, radios.map { it.amount })
        // With 300,000 chosen, the three-installment option is selected.
        assertEquals(3, quotas.selected!!.quotas)
        assertFalse(shown(loan.findViewById(R.id.membershipWidget)))
        // Because the user already holds a membership, the opt-in widget is hidden and Continue is
        // enabled without it.
        assertTrue(btnContinue.isEnabled)
        // Choosing one installment before continuing lets the back navigation show whether the
        // choice was kept.
        radios[0].performClick()
        btnContinue.performClick()

        // Back from the account step: the same amount and count are still chosen.
        val accounts = { loan.findViewById<MoniRadioGroupHorizontal>(co.com.nornevan.feature.R.id.rgCbu) }
        waitUntil { accounts()?.let { shown(it) && it.childCount == 1 } == true }
        loan.onBackPressed()
        // The slider is found again after going back, and the amount step is waited on until it
        // has its range.
        waitUntil { loan.findViewById<SeekBar>(R.id.seekBarAmount)?.let { shown(it) && it.max > 0 } == true }
        assertEquals("$300.000", loan.findViewById<TextView>(R.id.txtAmount).text.toString())
        // The one-installment choice from before going back is still selected.
        assertEquals(1, loan.findViewById<MoniNewRadioGroup>(R.id.rgQuotas).selected!!.quotas)
        loan.findViewById<Button>(R.id.btnContinue).performClick()
        waitUntil { accounts()?.let { shown(it) && it.childCount == 1 } == true }
        loan.findViewById<Button>(co.com.nornevan.bank.R.id.btnContinue).performClick()

        waitUntil { shown(loan.findViewById(R.id.btnConfirm)) }
        assertEquals("$300.000", loan.findViewById<TextView>(R.id.lblAmount).text.toString())
        assertTrue(loan.findViewById<TextView>(R.id.lblYouGiveBack).text.contains("1 cuota"))
        // The confirmed installment is formatted with the same money formatter the app uses, so
        // the texts must match exactly.
        assertEquals(radios[0].amount.let { co.com.nornevan.feature.formatMoneyWithComma(it) },
            loan.findViewById<TextView>(R.id.lblQuotaAmount).text.toString())
        // The membership widget is not on the confirmation, since the membership is already held.
        assertFalse(shown(loan.findViewById(R.id.moniYourMembershipWidget)))
        loan.findViewById<Button>(R.id.btnConfirm).performClick()
        waitUntil { shown(loan.findViewById(R.id.signaturePad)) }
        sign(loan.findViewById(R.id.signaturePad))
        loan.findViewById<Button>(R.id.btnAccept).performClick()

        // The loan is sent; once the screen has the server's answer, its 10 s wait for Pusher runs out before the
        // payout, so the screen asks the server, and asks again 3 s after each answer that it is still waiting.
        val sent = LoanViewModel::class.java.getDeclaredField("product").apply { isAccessible = true }
        // ViewModelProvider on the activity returns the instance held in the activity's own store,
        // the same one the screen uses.
        val model = ViewModelProvider(loan).get(LoanViewModel::class.java)
        waitUntil { sent.get(model) != null }
        // Advancing 10 s on the looper's clock runs out the wait before polling starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        val dashboard = repo<DashboardDataProvider>()
        // Waits until the server reports no active loan, meaning the payout to this account has
        // failed.
        waitUntil { runBlocking { dashboard.fetchDashboardInformation(true); dashboard.hasActiveLoan() == false } }
        shadowOf(Looper.getMainLooper()).idle()
        // Nothing has started yet: the screen only learns of the failure from its next poll.
        assertEquals(null, shadowOf(app).peekNextStartedActivity())
        // Advances the clock 500 ms per round, so the 3 s gap between polls passes within a few
        // rounds.
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); shadowOf(app).peekNextStartedActivity() != null }
        val state = next(ProductStateActivity::class.java)
        // The state screen gets the loan's toolbar title through its intent.
        assertEquals(loan.getString(R.string.solicit_credit), state.intent.getStringExtra("extra_toolbar_title"))
        assertEquals(state.getString(R.string.something_went_wrong),
            state.findViewById<TextView>(co.com.nornevan.feature.R.id.lblTitle).text.toString())
        assertTrue(loan.isFinishing)

        // A second loan, paid out on a new account, adds to the day's count along with the failed
        // one.
        activeLoan(account())
        val third = start(LoanActivity::class.java)
        // The third request leads straight to the state screen with the daily-limit title, and the
        // loan screen closes.
        val limit = next(ProductStateActivity::class.java)
        assertEquals(limit.getString(R.string.you_already_requested_loans_per_day),
            limit.findViewById<TextView>(co.com.nornevan.feature.R.id.lblTitle).text.toString())
        assertTrue(third.isFinishing)
    }

    /** A poll that cannot reach the server (the connection lost once the loan is sent) ends on the error dialog. */
    @Test
    fun aFailedPollEndsOnTheErrorDialog() {
        user("loan-poll@example.com")
        membership(account())
        idApproved()
        runBlocking { repo<ProfileDataProvider>().getScore() }
        val loan = start(LoanActivity::class.java)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<TextView>(co.com.nornevan.feature.R.id.lblOmit).performClick()
        // Takes the offer's default amount and installments; the held membership leaves Continue
        // enabled.
        waitUntil { loan.findViewById<SeekBar>(R.id.seekBarAmount).max > 0 && loan.findViewById<Button>(R.id.btnContinue).isEnabled }
        loan.findViewById<Button>(R.id.btnContinue).performClick()
        waitUntil { loan.findViewById<MoniRadioGroupHorizontal>(co.com.nornevan.feature.R.id.rgCbu)?.let { shown(it) && it.childCount == 1 } == true }
        loan.findViewById<Button>(co.com.nornevan.bank.R.id.btnContinue).performClick()
        waitUntil { shown(loan.findViewById(R.id.btnConfirm)) }
        loan.findViewById<Button>(R.id.btnConfirm).performClick()
        waitUntil { shown(loan.findViewById(R.id.signaturePad)) }
        sign(loan.findViewById(R.id.signaturePad))
        loan.findViewById<Button>(R.id.btnAccept).performClick()

        val sent = LoanViewModel::class.java.getDeclaredField("product").apply { isAccessible = true }
        val model = ViewModelProvider(loan).get(LoanViewModel::class.java)
        waitUntil { sent.get(model) != null }
        // The server stops only after the loan's answer is in, so the polls that follow cannot
        // reach it.
        ReplacementServer.stop()
        try {
            // Advancing 10 s starts the polls that now fail.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
            waitUntil { ShadowDialog.getLatestDialog().let { it is MoniDialog && it.isShowing } }
            assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(loan.getString(R.string.unexpected_error_has_ocurred_retry)))
        } finally {
            // The server is restarted even if an assertion failed, because the other tests and
            // their set-up need it.
            ReplacementServer.start()
        }
    }

    /**
     * The gate before the offer: pending validations open the validations screen (and nothing else); with no
     * offer (no credit line yet) the loan screen closes behind it, backing out of the validations ends the loan,
     * and once they are done the loan goes on; an active loan leads to the "amount used up" screen.
     */
    @Test
    fun complianceGate() {
        val email = "loan-gate@example.com"
        // Only signed up: phone, email, address and ID are all still pending, and no score has
        // been fetched, so there is no offer.
        runBlocking { signUp(email) }
        // Waits for the next started activity, taking it off the queue, checks it is the
        // validations screen and that the loan stepper stayed hidden, and returns the intent.
        fun toValidations(loan: LoanActivity): Intent {
            var validations: Intent? = null
            waitUntil { validations = shadowOf(app).nextStartedActivity; validations != null }
            assertEquals(ValidationsActivity::class.java.name, validations!!.component!!.className)
            assertFalse(shown(loan.findViewById(R.id.stepper)))
            return validations!!
        }
        val noOffer = start(LoanActivity::class.java)
        // The pending validations travel in the intent; all four must be flagged.
        val pending = toValidations(noOffer).getSerializableExtra(ValidationsActivity.EXTRA_VALIDATIONS) as ProductCompliance
        assertTrue(pending.phone && pending.email && pending.address && pending.nationalId)
        // With no offer, the loan screen closes behind the validations screen.
        waitUntil { noOffer.isFinishing }
        // No dialog, not even the on-board one, was opened.
        assertEquals(null, ShadowDialog.getLatestDialog())

        // Fetching the score gives the user an offer for the next attempt.
        runBlocking { repo<ProfileDataProvider>().getScore() }
        // Built here rather than through start, so the controller can pause, stop and restart it
        // later.
        val backedOutScreen = Robolectric.buildActivity(LoanActivity::class.java).setup()
        val backedOut = backedOutScreen.get()
        val validations = toValidations(backedOut)
        // Waits until the offer loads or the screen closes; with an offer, it must stay open
        // behind the validations screen.
        waitUntil { backedOut.findViewById<SeekBar>(R.id.seekBarAmount).max > 0 || backedOut.isFinishing }
        assertFalse(backedOut.isFinishing)
        // The validations cover the loan screen until the user backs out; the closing screen opens nothing more.
        backedOutScreen.pause().stop()
        // Delivers the validations screen's canceled result, as when the user backs out.
        shadowOf(backedOut).receiveResult(validations, Activity.RESULT_CANCELED, null)
        assertTrue(backedOut.isFinishing)
        // Restarting lets the closing screen finish its load; the test then checks it started no
        // further activity.
        backedOutScreen.restart().start()
        val backedOutModel = ViewModelProvider(backedOut).get(LoanViewModel::class.java)
        waitUntil { backedOutModel.state.value?.isLoading == false }
        assertEquals(null, shadowOf(app).nextStartedActivity)

        // The validations done elsewhere (phone, email, address, ID), the same return lets the loan go on.
        val validated = start(LoanActivity::class.java)
        val again = toValidations(validated)
        // The validations are completed while the validations screen is open, before its OK result
        // comes back.
        runBlocking { validations(email) }
        shadowOf(validated).receiveResult(again, Activity.RESULT_OK, null)
        // The stepper and the on-board dialog show that the loan flow carried on.
        waitUntil { shown(validated.findViewById(R.id.stepper)) && ShadowDialog.getLatestDialog()?.isShowing == true }
        assertFalse(validated.isFinishing)

        // With a loan still being paid out, the loan screen gives way to the limit screen.
        val account = account()
        membership(account)
        idApproved()
        activeLoan(account)
        val limited = start(LoanActivity::class.java)
        // With a loan still active, the state screen opens with the "available amount used up"
        // title, and the loan screen closes.
        val state = next(ProductStateActivity::class.java)
        assertEquals(state.getString(R.string.you_spent_available_amount_for_loans),
            state.findViewById<TextView>(co.com.nornevan.feature.R.id.lblTitle).text.toString())
        assertTrue(limited.isFinishing)
    }
}
