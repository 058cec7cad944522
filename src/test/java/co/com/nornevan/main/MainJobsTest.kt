/*
 * Runs the main screens' user jobs under Robolectric. Server-side state is built first through
 * repositories resolved from the app's Koin container, then the real activities and fragments are
 * driven. The fixture helpers chain in order: user creates and verifies the account,
 * waitForIdReview waits for the sent ID to clear, and readyForProducts returns the bank account
 * that loan and recharge take. Screens are reached through openApp or nextControllerAfterOpening,
 * and nextIntent reads started activities one at a time from the application shadow. A system
 * property that shifts the server clock is the only process-wide state, and it is cleared after
 * every test.
 */
package co.com.nornevan.main

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.text.style.URLSpan
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import co.com.nornevan.android.AppScreens
import co.com.nornevan.devolutions.DevolutionsFragment
import co.com.nornevan.devolutions.DevolutionsOverdueFragment
import co.com.nornevan.devolutions.cancellation.PaymentMadeActivity
import co.com.nornevan.devolutions.debt.DebtSettlementActivity
import co.com.nornevan.devolutions.detail.DevolutionDetailActivity
import co.com.nornevan.feature.dateWithBar
import co.com.nornevan.feature.dateWithMonthName
import co.com.nornevan.feature.formatMoneyWithComma
import co.com.nornevan.feature.formatPercentageWithComma
import co.com.nornevan.feature.toHtml
import co.com.nornevan.feature.ui.state.ProductSuccessActivity
import co.com.nornevan.help.HelpActivity
import co.com.nornevan.main.dashboard.MainNavigationActivity
import co.com.nornevan.main.dashboard.ui.history.ProductLoanDetailFragment
import co.com.nornevan.main.dashboard.ui.history.detail.HistoryDetailActivity
import co.com.nornevan.main.dashboard.ui.history.list.HistoryViewModel
import co.com.nornevan.main.score.ScoreActivity
import co.com.nornevan.main.splash.SplashActivity
import co.com.nornevan.model.address.Address
import co.com.nornevan.model.history.Product
import co.com.nornevan.model.history.ProductState
import co.com.nornevan.model.history.ProductType
import co.com.nornevan.model.identification.IdentificationValidationDetail
import co.com.nornevan.model.loan.NewLoan
import co.com.nornevan.model.membership.MembershipSubscriptionPlan
import co.com.nornevan.model.reload.NewReload
import co.com.nornevan.model.reload.RechargeType
import co.com.nornevan.model.reload.Reload
import co.com.nornevan.repository.address.AddressDataProvider
import co.com.nornevan.repository.bank.BankDataProvider
import co.com.nornevan.repository.email.EmailDataProvider
import co.com.nornevan.repository.history.HistoryDataProvider
import co.com.nornevan.repository.identification.IdentificationDataProvider
import co.com.nornevan.repository.loan.LoanDataProvider
import co.com.nornevan.repository.login.AuthDataProvider
import co.com.nornevan.repository.membership.MembershipDataProvider
import co.com.nornevan.repository.persistence.PersistenceDataProvider
import co.com.nornevan.repository.personaldata.PersonalDataProvider
import co.com.nornevan.repository.phone.PhoneDataProvider
import co.com.nornevan.repository.profile.ProfileDataProvider
import co.com.nornevan.repository.reload.ReloadDataProvider
import co.com.nornevan.repository.terms.TermsDataProvider
import co.com.nornevan.terms.display.DocumentHtmlActivity
import co.com.nornevan.terms.display.PolicyActivity
import co.com.nornevan.terms.display.TermsActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.android.ext.android.getKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.ReplacementServer
import java.io.ByteArrayOutputStream
import java.awt.image.BufferedImage
import java.time.LocalDate
import java.time.Duration
import java.util.Base64
import javax.imageio.ImageIO
import kotlin.random.Random

/**
 * Jobs of the main screens run as a user would: from the launcher through the real screens against the
 * replacement server. What other jobs leave behind (an account with verified contacts, an approved ID, a
 * loan, a recharge) is made beforehand through the app's own repositories.
 */
class MainJobsTest : AppScreens() {

    /**
     * The same value goes in as both password and confirmation at sign-up, for every account the
     * tests create.
     */
    private val password = "Clave.Segura9"

    /**
     * Resolves from the running application's Koin container, so the fixtures use the same
     * repository bindings the screens resolve later.
     */
    private inline fun <reified T : Any> koin(): T = app.getKoin().get()

    /**
     * Runs after every test, including one where finishLoan threw inside loan before that helper
     * could clear the offset, so no later test starts with a shifted server clock.
     */
    @After
    fun resetServerClock() {
        System.clearProperty("server.clock.offset.days")
    }

    // ---- what other jobs leave behind ----

    private fun digits(n: Int) = (1..n).map { Random.nextInt(10) }.joinToString("")

    /**
     * Builds the ID photo: a 64 by 40 pixel RGB image, all black since nothing is drawn on it,
     * encoded as JPEG and wrapped as a base64 data URL.
     */
    private fun jpegDataUrl(): String {
        val out = ByteArrayOutputStream()
        ImageIO.write(BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB), "jpg", out)
        return "data:image/jpg;base64," + Base64.getEncoder().encodeToString(out.toByteArray())
    }

    /** An account that signed up, gave its data, verified its email and phone, and optionally its address and ID. */
    private fun user(tag: String, address: Boolean = true, idPhotos: Boolean = true): String = runBlocking {
        // The nanosecond clock keeps each address distinct across tests and repeated runs, so
        // sign-up does not hit an existing account.
        val email = "$tag.${System.nanoTime()}@correo.co"
        koin<AuthDataProvider>().signUp(email, password, password)
        // digits(n) draws n independent decimal digits, so "5" plus digits(9) is always ten
        // characters and may contain zeros anywhere after the first.
        koin<PersonalDataProvider>().sendData("Ana", "Pérez", 1, 2, "5" + digits(9))
        // Two photos, reported at 100 percent validation. Leaving them out with idPhotos = false
        // keeps the national ID pending, which the dashboard tests use to see the
        // validate-identity prompt.
        if (idPhotos) koin<IdentificationDataProvider>().sendPhotos(
            IdentificationValidationDetail(images = listOf(jpegDataUrl(), jpegDataUrl()), validationPercent = 100f))
        val mails = koin<EmailDataProvider>()
        // Confirms the first email the repository lists, using the code the replacement server
        // last issued for this address. The !! stops the fixture at once if no code was issued.
        mails.confirm(mails.getEmails().first().id, ReplacementServer.lastCode(email)!!)
        val phone = "3" + digits(9)
        val phones = koin<PhoneDataProvider>()
        // addPhone runs before the code lookup because the phone's code only exists once the
        // number is added; the id it returns is what confirmPhone takes.
        phones.confirmPhone(phones.addPhone(phone).id, ReplacementServer.lastCode(phone)!!)
        // Skipped when address is false, which dashboard_aMissingAddressIsAskedForFirst uses to
        // make the header ask for the address.
        if (address) koin<AddressDataProvider>().saveAddress(Address(null, 11, 1101, "Calle 10 # 5-20", null, null))
        email
    }

    /** The ID review takes the server a few seconds. */
    private fun waitForIdReview() {
        val profile = koin<co.com.nornevan.repository.dashboard.DashboardDataProvider>()
        // Each check sleeps 300 ms, refetches the dashboard with true, and passes once
        // pendingValidations no longer flags the national ID. 15 is handed to waitUntil, unlike
        // its other calls. Call this only after user() sent ID photos.
        waitUntil(15) { Thread.sleep(300); runBlocking { profile.fetchDashboardInformation(true); !profile.pendingValidations().nationalId } }
    }

    /** Score, bank account, accepted terms and a membership: what a loan or a recharge needs. */
    private fun readyForProducts(): Int = runBlocking {
        // The order is score, account, general terms, credit terms, membership. The subscription
        // takes the new account's id, so the account must exist before it.
        koin<ProfileDataProvider>().getScore()
        // Account number "4100" plus six random digits, ten digits in all. Only its id is kept,
        // and it is returned for loans and recharges.
        val account = koin<BankDataProvider>().addBankAccount(1, 0, "4100" + digits(6)).id
        koin<TermsDataProvider>().acceptTerms()
        koin<TermsDataProvider>().acceptTermsCredit()
        // The plan is paid from the account just added and carries the same fixed signature that
        // loan and recharge send.
        koin<MembershipDataProvider>().subscribePlan(MembershipSubscriptionPlan(account, "firma"))
        account
    }

    /** A loan, taken [daysAgo] days ago (the server's clock moved back meanwhile), then disbursed. */
    private fun loan(account: Int, amount: Int, installments: Int, daysAgo: Int = 0): Int {
        // For daysAgo = 40 the property holds "-40"; the default of zero leaves the clock
        // untouched. Only finishLoan runs under the offset, so the loan's dates lie in the past.
        if (daysAgo != 0) System.setProperty("server.clock.offset.days", (-daysAgo).toString())
        val id = runBlocking { koin<LoanDataProvider>().finishLoan(NewLoan(account, amount, installments, "firma")).id!! }
        // Cleared right after finishLoan, so the getLoan polling and every later request run on
        // today's clock.
        System.clearProperty("server.clock.offset.days")
        // Polls every 200 ms until the loan leaves Waiting. Tests that read the history, the
        // credit line or the due dates right after depend on this wait.
        waitUntil { Thread.sleep(200); runBlocking { koin<LoanDataProvider>().getLoan(id).state !is ProductState.Waiting } }
        // The id is compared later with the product id the loan detail screen is started with.
        return id
    }

    /**
     * Buys an amount recharge for a random ten-digit number starting with 3, paid from the given
     * account. It returns that number so the history test can match the end of the recharge
     * detail.
     */
    private fun recharge(account: Int, value: Int): String = runBlocking {
        val number = "3" + digits(9)
        // The user's id is read with getUserData(true) and passed to doReload as a string. The !!
        // stops the fixture if no user data comes back.
        val userId = koin<ProfileDataProvider>().getUserData(true)!!.id.toString()
        koin<ReloadDataProvider>().doReload(NewReload(provider = 1, value = value.toString(), number = number,
            recharge_type = RechargeType.AmountReload(), bank_account = account, signature = "firma"), userId)
        number
    }

    // ---- the app as the user opens it ----

    private fun openApp(): MainNavigationActivity {
        // Splash, then score, then main, the same chain as nextControllerAfterOpening. This helper
        // returns the activity, that one its controller.
        start(SplashActivity::class.java, launcherIntent())
        next(ScoreActivity::class.java)
        return next(MainNavigationActivity::class.java)
    }

    /**
     * Each read removes the intent from the application shadow's queue of started activities. Each
     * call therefore consumes exactly one start, in the order the taps produced them; an intent no
     * test reads is handed to the next call.
     */
    private fun nextIntent(): Intent {
        var intent: Intent? = null
        // The lambda writes the outer variable because waitUntil only receives a yes or no. The
        // wait ends on the first non-null intent.
        waitUntil { intent = shadowOf(app).nextStartedActivity; intent != null }
        return intent!!
    }

    /**
     * A wrong id makes findViewById return null, and reading text from it fails with a
     * NullPointerException rather than a false assertion.
     */
    private fun text(root: View, id: Int): String = root.findViewById<TextView>(id).text.toString()
    private fun text(activity: Activity, id: Int): String = text(activity.window.decorView, id)
    /**
     * A home button counts as locked only while its imgLock child is VISIBLE; GONE and INVISIBLE
     * both read as unlocked.
     */
    private fun locked(activity: Activity, button: Int): Boolean =
        activity.findViewById<View>(button).findViewById<View>(R.id.imgLock).visibility == View.VISIBLE

    /**
     * Passes the string resource through the app's toHtml and back to plain text, so the expected
     * value matches what a TextView shows once the markup is rendered.
     */
    private fun html(string: Int) = app.getString(string).toHtml().toString()

    /** A moment passes, as between a user's taps (the screens ignore taps within a second of the last). */
    private fun aMoment() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Taps a row button of the debt screen where a user does: on its content. */
    private fun tap(button: View) = button.findViewById<View>(R.id.parentLayout).performClick()

    /**
     * The regular dashboard header with the amount, the message and the action button. The overdue
     * header takes its place, which the debt test checks through its GONE visibility.
     */
    private fun header(activity: Activity) = activity.findViewById<View>(R.id.moniDashboardHeader)

    /**
     * Waits until the fragment under the tag is a DialogFragment whose view exists, then casts it
     * to T unchecked. A mismatched T only fails where the result is used as T.
     */
    private fun <T : DialogFragment> dialog(activity: FragmentActivity, tag: String): T {
        waitUntil { (activity.supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.view != null }
        @Suppress("UNCHECKED_CAST")
        return activity.supportFragmentManager.findFragmentByTag(tag) as T
    }

    /**
     * Measures the list at exactly 1080 px wide and at most 1920 px high, then lays it out, so the
     * adapter binds child views before rows reads them.
     */
    private fun RecyclerView.laidOut(): RecyclerView {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, measuredHeight)
        return this
    }

    /**
     * Returns the children attached by that layout in screen order. Header rows count, so an index
     * counts month headers as well as items.
     */
    private fun rows(list: RecyclerView): List<View> = list.laidOut().let { (0 until it.childCount).map { i -> it.getChildAt(i) } }

    // ---- 1. credit score ----

    @Test
    fun score_theServerPublishesTheScoreAndTheAppGoesOnToTheMainScreen() {
        user("score", idPhotos = false)
        start(SplashActivity::class.java, launcherIntent())
        next(ScoreActivity::class.java)
        next(MainNavigationActivity::class.java)
        // The approved first score was read from the event: the app noted its one-time analytics event.
        assertTrue(koin<PersistenceDataProvider>().hasRegisteredFirstScoreEvent)
    }

    @Test
    fun score_withNoEventTheAppStillGoesOnAfterItsTimeout() {
        user("scoretimeout", idPhotos = false)
        start(SplashActivity::class.java, launcherIntent())
        next(ScoreActivity::class.java)
        // Ten seconds pass on the device before any event is handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        // Eleven seconds is one past the ten the comment above gives, so the screen's own timeout
        // has surely fired.
        next(MainNavigationActivity::class.java)
        // With no event read, the one-time analytics flag stays unset, the opposite of the
        // previous test.
        assertFalse(koin<PersistenceDataProvider>().hasRegisteredFirstScoreEvent)
    }

    // ---- 2. dashboard ----

    @Test
    fun dashboard_showsTheAvailableAmountAndUnlocksWhatTheServerAllows() {
        user("dash")
        waitForIdReview()
        val main = openApp()
        // Waits for both the header's visibility and a non-empty amount, so the comparison below
        // does not read a label that has not been filled yet.
        waitUntil { header(main).visibility == View.VISIBLE && text(header(main), R.id.lblBigText).isNotEmpty() }
        // Income range 2 gives a credit line of 400.000 on the server, all of it available.
        assertEquals("$400.000", text(header(main), R.id.lblBigText))
        // The loan button is awaited on its own; once it unlocks, the reload button is checked at
        // once.
        waitUntil { !locked(main, R.id.btnLoan) }
        assertFalse(locked(main, R.id.btnReload))
        // No membership yet: the invitation shows, and assistance stays locked.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.btnActivateMembership).visibility)
        assertTrue(locked(main, R.id.btnAssistance))
        assertEquals(html(R.string.activate_membership_to_access_credit), text(header(main), R.id.lblText))
        // Nothing owed, nothing to repay yet: no returns icon, and the returns tab is off.
        assertEquals(View.GONE, main.findViewById<View>(R.id.moniOverdueHeader).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.btnReturnsNotif).visibility)
        // With nothing due, the returns menu item is disabled, so that tab cannot be chosen.
        assertFalse(main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.nav_view)
            .menu.findItem(R.id.navigation_returns).isEnabled)
    }

    @Test
    fun dashboard_withAMembershipAndALoanShowsTheRepaymentsAndTheAssistances() {
        user("dashloan")
        waitForIdReview()
        // Worked number: the 400.000 credit line minus this 100.000 loan leaves 300.000, the value
        // awaited below.
        loan(readyForProducts(), 100000, 2)
        val main = openApp()
        waitUntil { main.findViewById<View>(R.id.frame).visibility == View.VISIBLE }
        assertFalse(locked(main, R.id.btnAssistance))
        // The membership from readyForProducts unlocks the assistance button and fills its count
        // label.
        assertEquals("3 disponibles", text(main.findViewById<View>(R.id.btnAssistance), R.id.txtInfo))
        assertEquals(View.GONE, main.findViewById<View>(R.id.btnActivateMembership).visibility)
        // What is left of the credit line, and the greeting.
        waitUntil { text(header(main), R.id.lblBigText) == "$300.000" }
        // The greeting carries the first name that user() sent with the personal data.
        assertTrue(text(header(main), R.id.lblText).contains("Ana"))
        // The returns tab is on, and opens the upcoming payments.
        val tabs = main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.nav_view)
        assertTrue(tabs.menu.findItem(R.id.navigation_returns).isEnabled)
        // Setting selectedItemId switches tabs as a tap would. The wait then looks for the
        // DevolutionsFragment among the navigation host's child fragments.
        tabs.selectedItemId = R.id.navigation_returns
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        waitUntil { host.childFragmentManager.fragments.any { it is DevolutionsFragment } }
    }

    @Test
    fun dashboard_anIdNotSentYetAsksToValidateItAndLocksLoans() {
        // The address is saved but no ID photos are sent, so the header offers one remaining step.
        user("dashid", idPhotos = false)
        val main = openApp()
        waitUntil { main.findViewById<View>(R.id.btnAction).visibility == View.VISIBLE }
        assertEquals(html(R.string.only_one_step_remaining), text(header(main), R.id.lblText))
        assertEquals(main.getString(R.string.validate_identity), text(header(main), R.id.btnAction))
        assertTrue(locked(main, R.id.btnLoan))
        assertTrue(locked(main, R.id.btnReload))
        main.findViewById<View>(R.id.btnAction).performClick()
        val validations = nextIntent()
        assertEquals("co.com.nornevan.validation.ValidationsActivity", validations.component?.className)
        // The validations screen receives a ProductCompliance that flags only the national ID,
        // compared by equals with the deserialized extra.
        assertEquals(co.com.nornevan.model.product.ProductCompliance(nationalId = true), validations.getSerializableExtra("extra_validations"))
    }

    @Test
    fun dashboard_aMissingAddressIsAskedForFirst() {
        // Neither address nor ID. The header says steps remain, yet both the button label and the
        // extra flag only the address, so the address is asked for before the ID.
        user("dashaddr", address = false, idPhotos = false)
        val main = openApp()
        waitUntil { main.findViewById<View>(R.id.btnAction).visibility == View.VISIBLE }
        assertEquals(html(R.string.still_are_steps_remaining), text(header(main), R.id.lblText))
        assertEquals(main.getString(R.string.add_address), text(header(main), R.id.btnAction))
        main.findViewById<View>(R.id.btnAction).performClick()
        assertEquals(co.com.nornevan.model.product.ProductCompliance(address = true),
            nextIntent().getSerializableExtra("extra_validations"))
    }

    @Test
    fun dashboard_anOverdueInstallmentShowsTheDebtAndLocksTheProducts() {
        user("dashdebt")
        waitForIdReview()
        // Forty days back makes the first of the two installments overdue, so the overdue header
        // replaces the regular one.
        loan(readyForProducts(), 100000, 2, daysAgo = 40)
        val main = openApp()
        waitUntil { main.findViewById<View>(R.id.moniOverdueHeader).visibility == View.VISIBLE }
        val debt = text(main.findViewById<View>(R.id.moniOverdueHeader), R.id.lblDebtAmount)
        // The exact amount is not asserted, only that a money value is shown. The message argument
        // prints the text on failure.
        assertTrue(debt, debt.contains("$"))
        assertEquals(View.GONE, header(main).visibility)
        assertTrue(locked(main, R.id.btnAssistance))
        assertTrue(locked(main, R.id.btnLoan))
        // An overdue debt locks all three products at once, assistance included, although the
        // membership exists.
        assertTrue(locked(main, R.id.btnReload))
        main.findViewById<View>(R.id.btnPayDebt).performClick()
        assertEquals(DebtSettlementActivity::class.java.name, nextIntent().component?.className)
    }

    // ---- 3. history ----

    @Test
    fun history_loansAndRechargesUnderMonthHeadersNewestFirst() {
        user("history")
        waitForIdReview()
        val account = readyForProducts()
        // Thirty-five days is more than any month's length, so the loan always lands in an earlier
        // calendar month than today. The membership and the recharge, made on today's clock, stay
        // in the current month.
        loan(account, 100000, 2, daysAgo = 35)
        val number = recharge(account, 5000)
        val main = openApp()
        main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.nav_view)
            .selectedItemId = R.id.navigation_history
        // Five items: two month headers, the recharge, the membership and the loan.
        waitUntil { main.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount == 5 }
        val rows = rows(main.findViewById(R.id.recyclerView))
        // Expected header text: the app's month name for the month number, with its first letter
        // uppercased.
        val month = { d: LocalDate -> co.com.nornevan.feature.getMonthName(d.monthValue.toString()).replaceFirstChar { it.uppercase() } }
        // Header rows are recognised by lblMonth. Other rows become description plus amount,
        // trimmed, so a row with both empty gives "".
        val shown = rows.map { row ->
            row.findViewById<TextView>(R.id.lblMonth)?.text?.toString() ?: "${text(row, R.id.lblDescription)} ${text(row, R.id.lblAmount)}".trim()
        }
        // This month: the recharge, then the membership taken before it (a row with no text: only loans and
        // recharges are described); the month before: the loan.
        assertEquals(listOf(month(LocalDate.now()), main.getString(R.string.you_recharged_a_phone) + " $5.000", "",
            month(LocalDate.now().minusDays(35)), main.getString(R.string.you_solicited_a_loan) + " $100.000"), shown)

        // A loan opens its installments.
        aMoment()
        (rows[4].findViewById<View>(R.id.lblDate).parent as View).performClick()
        // rows[4] is the loan: index 0 is this month's header, 1 the recharge, 2 the membership, 3
        // the earlier month's header. Its two installments become the detail's two items.
        val loanDetail = nextController(HistoryDetailActivity::class.java)
        waitUntil { loanDetail.get().findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount == 2 }
        assertEquals("En 2 cuotas", text(loanDetail.get(), R.id.lblText2))
        assertEquals("$100.000", text(loanDetail.get(), R.id.lblAmount))
        // The loan detail is taken down before the recharge row is tapped, and aMoment then lets
        // that tap past the one-second guard.
        loanDetail.pause().stop().destroy()

        // A recharge opens its detail.
        aMoment()
        (rows[1].findViewById<View>(R.id.lblDate).parent as View).performClick()
        // rows[1] is the recharge. Its detail ends lblText1 with the phone number that recharge
        // returned.
        val reloadDetail = nextController(HistoryDetailActivity::class.java).get()
        waitUntil { reloadDetail.findViewById<TextView>(R.id.lblText1) != null }
        assertTrue(text(reloadDetail, R.id.lblText1).endsWith(number))
        assertEquals("Crédito en 1 pago", text(reloadDetail, R.id.lblText2))
    }

    // ---- 4. loan conditions PDF ----

    @Test
    fun loanConditions_downloadedWrittenAndNotified() {
        user("pdf")
        waitForIdReview()
        // 150.000 in three installments. No other product in this test has that amount, so the
        // loan row can be found by it.
        loan(readyForProducts(), 150000, 3)
        val main = openApp()
        main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.nav_view)
            .selectedItemId = R.id.navigation_history
        // Three items: one month header, the membership and the loan; this test makes no recharge.
        waitUntil { main.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount == 3 }
        aMoment()
        // single fails if no row, or more than one, shows the amount.
        val loanRow = rows(main.findViewById(R.id.recyclerView)).single { it.findViewById<TextView>(R.id.lblAmount)?.text == "$150.000" }
        (loanRow.findViewById<View>(R.id.lblDate).parent as View).performClick()
        val detail = nextController(HistoryDetailActivity::class.java).get()
        waitUntil { detail.findViewById<View>(R.id.layoutLoanDetails)?.visibility == View.VISIBLE }
        detail.findViewById<View>(R.id.layoutLoanDetails).performClick()
        // The loan detail sheet is shown under the tag "dialog"; its capital equals the amount
        // borrowed.
        val sheet = dialog<ProductLoanDetailFragment>(detail, "dialog")
        assertEquals("$150.000", text(sheet.requireView(), R.id.txtCapital))
        // The storage permission is granted before the tap, so no permission request stands
        // between the tap and the download.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        sheet.requireView().findViewById<View>(R.id.btnFinancingConditions).performClick()
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Exactly one notification is expected. Its content intent's saved intent is the one the
        // user would open.
        waitUntil { notifications.size() == 1 }
        val opens = shadowOf(notifications.allNotifications[0].contentIntent).savedIntent
        assertEquals(Intent.ACTION_VIEW, opens.action)
        assertEquals("application/pdf", opens.type)
        // The notification opens the file the app wrote, shared through its file provider.
        assertEquals("co.com.nornevan.android.provider", opens.data!!.authority)
        // The URI's last segment is the file name, looked up in the app's external files
        // directory; the test reads what the app wrote there.
        val pdf = java.io.File(app.getExternalFilesDir(null), opens.data!!.lastPathSegment!!).readBytes()
        // ISO-8859-1 maps each byte to one char, so the first four bytes compare exactly with the
        // PDF signature.
        assertTrue(String(pdf, Charsets.ISO_8859_1).startsWith("%PDF"))
    }

    // ---- 5. upcoming payments ----

    @Test
    fun upcomingPayments_groupedByDueDateWithTheirTotals() {
        user("returns")
        waitForIdReview()
        val account = readyForProducts()
        val loanId = loan(account, 100000, 2)
        // The recharge falls due on the same day as the loan's first installment, so both share
        // the first card.
        recharge(account, 5000)
        val main = openApp()
        waitUntil { main.findViewById<View>(R.id.frame).visibility == View.VISIBLE }
        main.findViewById<ImageView>(R.id.btnReturnsNotif).performClick()
        // The regular returns fragment, shown when nothing is overdue. The overdue test finds
        // DevolutionsOverdueFragment under the same tag.
        val returns = dialog<DevolutionsFragment>(main, MainNavigationActivity.TAG_RETURNS_FRAGMENT)
        val list = returns.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The loan's first installment and the recharge fall due the same day, the second installment a
        // month later; then the closing card.
        waitUntil { list.adapter?.itemCount == 3 }
        // The repository's list is the reference for the screen: one entry per due date, with
        // installments grouped by bank.
        val due = runBlocking { koin<co.com.nornevan.repository.devolutions.DevolutionsDataProvider>().getDevolutions() }
        assertEquals(2, due.size)
        // The first due date holds a single bank with two installments, the loan's first and the
        // recharge.
        assertEquals(2, due[0].installmentsByBank.values.single().installments.size)
        val cards = rows(list)
        assertEquals(formatMoneyWithComma(due[0].total), text(cards[0], R.id.quotaAmount))
        aMoment()
        cards[0].performClick()
        val detail = nextController(DevolutionDetailActivity::class.java).get()
        assertEquals(dateWithBar(due[0].expirationDate), text(detail, R.id.lblExpiration))
        // The first bank row holds its own RecyclerView of products, which is laid out separately
        // below.
        val bank = rows(detail.findViewById(R.id.recyclerView))[0]
        assertEquals("Banco de la Sabana", text(bank, R.id.lblBank))
        val products = rows(bank.findViewById(R.id.recyclerView))
        assertEquals(2, products.size)
        // The loan's installment opens the loan.
        aMoment()
        // single requires exactly one product labelled as a loan installment; the other is the
        // recharge.
        products.single { text(it, R.id.lblProductType) == "Cuota del crédito" }.performClick()
        val opened = nextController(HistoryDetailActivity::class.java).get()
        // The loan detail receives the id loan returned; getIntExtra gives 0 if the extra is
        // missing.
        assertEquals(loanId, opened.intent.getIntExtra("extra_product_id", 0))
        waitUntil { opened.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount == 2 }
    }

    @Test
    fun upcomingPayments_overdueVariantShowsTheDebtAndItsWaysOut() {
        user("overdue")
        waitForIdReview()
        loan(readyForProducts(), 100000, 2, daysAgo = 40)
        val main = openApp()
        waitUntil { main.findViewById<View>(R.id.frame).visibility == View.VISIBLE }
        main.findViewById<ImageView>(R.id.btnReturnsNotif).performClick()
        val overdue = dialog<DevolutionsOverdueFragment>(main, MainNavigationActivity.TAG_RETURNS_FRAGMENT)
        // Waits for the group to show and the amount to be filled before reading the amount.
        waitUntil { overdue.requireView().findViewById<View>(R.id.group).visibility == View.VISIBLE && overdue.quotaAmount.text.isNotEmpty() }
        // Exactly one overdue entry is expected; single fails otherwise.
        val owed = runBlocking { koin<co.com.nornevan.repository.devolutions.DevolutionsDataProvider>().getOverdueDevolutions() }.single()
        assertEquals(formatMoneyWithComma(owed.total), overdue.quotaAmount.text.toString())
        // Three taps follow, and each start is read back with nextIntent in the order it happened.
        overdue.regularLayout.performClick()
        val detail = nextIntent()
        assertEquals(DevolutionDetailActivity::class.java.name, detail.component?.className)
        // The detail screen is told this is the overdue variant through extra_is_overdue, which
        // reads false when missing.
        assertTrue(detail.getBooleanExtra("extra_is_overdue", false))
        overdue.requireView().findViewById<View>(R.id.btnPaymentMade).performClick()
        assertEquals(PaymentMadeActivity::class.java.name, nextIntent().component?.className)
        overdue.requireView().findViewById<View>(R.id.btnMakePayment).performClick()
        assertEquals(DebtSettlementActivity::class.java.name, nextIntent().component?.className)
        // The returns tab lists every installment due: the next one, within the month, says in how many days.
        main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.nav_view)
            .selectedItemId = R.id.navigation_returns
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        // A lambda, so the lookup is repeated on each check; the fragment and its view may not
        // exist at first.
        val list = { host.childFragmentManager.fragments.firstOrNull { it is DevolutionsFragment }?.view?.findViewById<RecyclerView>(R.id.recyclerView) }
        waitUntil { list()?.adapter?.itemCount == 3 }
        // Row 1 is the next installment after the first item. The pattern accepts any day count.
        assertTrue(text(rows(list()!!)[1], R.id.lblStatus).matches(Regex("En \\d+ días")))
    }

    // ---- 6. pay an overdue debt ----

    @Test
    fun debtSettlement_eachPaymentMethodShowsItsInstructionsWithTheUsersId() {
        user("debt")
        waitForIdReview()
        // A single installment taken forty days back, so the whole loan is overdue.
        loan(readyForProducts(), 100000, 1, daysAgo = 40)
        val main = openApp()
        waitUntil { main.findViewById<View>(R.id.moniOverdueHeader).visibility == View.VISIBLE }
        // An overdue debt locks new loans.
        waitUntil { locked(main, R.id.btnLoan) }
        main.findViewById<View>(R.id.btnPayDebt).performClick()
        val debt = nextController(DebtSettlementActivity::class.java)
        val screen = debt.get()
        // paymentMethods becomes non-null once the screen has its methods; tapping before that
        // would find no method screen.
        waitUntil { screen.paymentMethods != null }
        // The user's national ID, which the cash methods must show as the first reference.
        val nationalId = runBlocking { koin<ProfileDataProvider>().getUserData(false)!!.nationalId }

        tap(screen.findViewById(R.id.btnTransfer))
        waitUntil { screen.findViewById<View>(R.id.moniBankInfoNit) != null }
        assertEquals("900.000.001-1", text(screen.findViewById<View>(R.id.moniBankInfoNit), R.id.lblInfo))
        assertEquals("Cuenta corriente 000-123456-78", text(screen.findViewById<View>(R.id.moniBankInfoCuenta), R.id.lblInfo))
        // Back returns from the method's instructions to the method list, and the next wait finds
        // the list's buttons again.
        screen.onBackPressed()

        waitUntil { screen.findViewById<View>(R.id.btnBaloto) != null }
        tap(screen.findViewById(R.id.btnBaloto))
        waitUntil { screen.findViewById<View>(R.id.moniBankInfoCitirecaudo) != null }
        assertEquals("98765", text(screen.findViewById<View>(R.id.moniBankInfoCitirecaudo), R.id.lblInfo))
        assertEquals(nationalId, text(screen.findViewById<View>(R.id.moniBankInfoFirstReference), R.id.lblInfo))
        screen.onBackPressed()

        waitUntil { screen.findViewById<View>(R.id.btnBancolombia) != null }
        tap(screen.findViewById(R.id.btnBancolombia))
        waitUntil { screen.findViewById<View>(R.id.moniBankInfoConvenio) != null }
        assertEquals("54321", text(screen.findViewById<View>(R.id.moniBankInfoConvenio), R.id.lblInfo))
        assertEquals(nationalId, text(screen.findViewById<View>(R.id.moniBankInfoFirstReference), R.id.lblInfo))
        // Turned while on a method's screen: it comes back with its instructions.
        debt.recreate()
        waitUntil { debt.get().findViewById<View>(R.id.moniBankInfoConvenio)?.let { text(it, R.id.lblInfo) } == "54321" }
    }

    // ---- 7. report a payment already made ----

    @Test
    fun paymentMade_opensTheEmailChooserToTheProofAddressAndReturnsToMain() {
        user("paid", idPhotos = false)
        // The link of the payment reminder opens the app on this screen.
        start(SplashActivity::class.java, Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://nornevan.com.co/payment")))
        // The link still passes through splash, score and main before the payment screen opens.
        next(ScoreActivity::class.java)
        next(MainNavigationActivity::class.java)
        val screen = next(PaymentMadeActivity::class.java)
        screen.findViewById<View>(R.id.lblLink).performClick()
        val chooser = nextIntent()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the actual SEND intent in EXTRA_INTENT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // Exactly one recipient, taken from the payment_proof_email string resource.
        assertEquals(listOf(screen.getString(R.string.payment_proof_email)), send.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        screen.findViewById<View>(R.id.btnBottom).performClick()
        assertEquals(MainNavigationActivity::class.java.name, nextIntent().component?.className)
        // The bottom button both starts main and finishes this screen.
        assertTrue(screen.isFinishing)
    }

    // ---- 8. rate the app ----

    private fun afterASuccessfulProduct(): ActivityController<MainNavigationActivity> {
        start(SplashActivity::class.java, launcherIntent())
        next(ScoreActivity::class.java)
        val main = nextController(MainNavigationActivity::class.java)
        // No rating dialog on the first opening; it only comes after a success screen.
        assertNull(main.get().supportFragmentManager.findFragmentByTag(MainNavigationActivity.TAG_RATING_FRAGMENT))
        // Main is paused and stopped, as when another activity covers it.
        main.pause().stop()
        // The success screen a loan or a recharge ends on.
        val success = start(ProductSuccessActivity::class.java, Intent(app, ProductSuccessActivity::class.java)
            .putExtra("extra_title", "¡Listo!").putExtra("extra_subtitle", "Tu dinero está en camino")
            .putExtra("extra_icon", R.drawable.ic_loan_success))
        success.findViewById<View>(R.id.btnBottom).performClick()
        assertTrue(success.isFinishing)
        // Main returns through restart and resume, the point where the rating tests expect the
        // dialog.
        main.restart().resume()
        return main
    }

    @Test
    fun rateApp_fiveStarsOpensTheStoreAndTheDialogIsNotShownAgain() {
        user("rate5", idPhotos = false)
        val main = afterASuccessfulProduct()
        val rating = dialog<DialogFragment>(main.get(), MainNavigationActivity.TAG_RATING_FRAGMENT)
        // Setting the rating fires the bar's change listener, as a touch would, with no UI event
        // needed.
        rating.requireView().findViewById<RatingBar>(R.id.ratingBar).rating = 5f
        val store = nextIntent()
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The store link carries the app's own package name.
        assertEquals("market://details?id=${app.packageName}", store.dataString)
        waitUntil { main.get().supportFragmentManager.findFragmentByTag(MainNavigationActivity.TAG_RATING_FRAGMENT) == null }
        // Another trip to the background and back; the dialog must stay away once the user has
        // rated.
        main.pause().stop().restart().resume()
        // Idling runs any work the resume posted, so a dialog shown late would be found.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(main.get().supportFragmentManager.findFragmentByTag(MainNavigationActivity.TAG_RATING_FRAGMENT))
    }

    @Test
    fun rateApp_fewerStarsShowsTheThanks() {
        user("rate3", idPhotos = false)
        val main = afterASuccessfulProduct()
        val rating = dialog<DialogFragment>(main.get(), MainNavigationActivity.TAG_RATING_FRAGMENT)
        // Back from the background with the dialog still open: it is not shown twice.
        main.pause().stop().restart().resume()
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one fragment carries the rating tag after the restart, so the dialog was not
        // added again.
        assertEquals(1, main.get().supportFragmentManager.fragments.count { it.tag == MainNavigationActivity.TAG_RATING_FRAGMENT })
        rating.requireView().findViewById<RatingBar>(R.id.ratingBar).rating = 3f
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, rating.requireView().findViewById<View>(R.id.lblThanks).visibility)
        // INVISIBLE rather than GONE, so the hidden bar still keeps its place in the layout.
        assertEquals(View.INVISIBLE, rating.requireView().findViewById<View>(R.id.ratingBar).visibility)
        // Fewer than five stars start no activity: the store is not opened.
        assertNull(shadowOf(app).nextStartedActivity)
        // The rated flag is persisted on this path as well.
        assertTrue(koin<PersistenceDataProvider>().hasRatedAppFlag)
    }

    // ---- 9. help ----

    @Test
    fun help_eachEntryOpensItsLink() {
        user("help", idPhotos = false)
        // The controller is kept because the terms link's intent is later delivered to main with
        // newIntent.
        val opened = nextControllerAfterOpening()
        val main = opened.get()
        waitUntil { main.findViewById<View>(R.id.cardHelp) != null }
        main.findViewById<View>(R.id.cardHelp).performClick()
        waitUntil { main.findViewById<View>(R.id.btnHelpCenter) != null }
        // Each click is followed by exactly one nextIntent, so the links come back in the order of
        // the ids.
        val links = listOf(R.id.btnHelpCenter, R.id.btnForm, R.id.btnFacebook).map { id ->
            main.findViewById<View>(id).performClick()
            nextIntent().also { assertEquals(Intent.ACTION_VIEW, it.action) }.dataString
        }
        assertEquals(listOf("https://helpdesk.example/hc/es", "https://helpdesk.example/hc/es/requests/new",
            "https://social.example/pages/category/Loan-Service/"), links)

        // The toolbar's help icon of the other screens opens the help screen, with the same entries: here
        // the terms, opened from their link under the dashboard.
        main.onBackPressed()
        waitUntil { main.findViewById<View>(R.id.txtTermsAndPolicies) != null }
        val terms = main.findViewById<TextView>(R.id.txtTermsAndPolicies)
        (terms.text as android.text.Spanned).getSpans(0, terms.text.length, URLSpan::class.java)[0].onClick(terms)
        // The terms link's intent goes back to main as a new intent, and main then starts
        // TermsActivity.
        opened.newIntent(nextIntent())
        val termsScreen = next(TermsActivity::class.java)
        termsScreen.findViewById<View>(R.id.toolbarHelp).performClick()
        val help = next(HelpActivity::class.java)
        help.findViewById<View>(R.id.btnForm).performClick()
        assertEquals("https://helpdesk.example/hc/es/requests/new", nextIntent().dataString)
    }

    // ---- 10. legal texts ----

    private fun webText(activity: Activity): String {
        // The WebView shadow records the last loadDataWithBaseURL call. Waiting for it and
        // returning its data gives the HTML the screen loaded.
        waitUntil { shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL != null }
        return shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data
    }

    @Test
    fun legalTexts_theServersTextIsShown() {
        user("legal", idPhotos = false)
        val main = nextControllerAfterOpening()
        // The links under the dashboard.
        val terms = main.get().findViewById<TextView>(R.id.txtTermsAndPolicies)
        val spans = (terms.text as android.text.Spanned).getSpans(0, terms.text.length, URLSpan::class.java)
        // Only each span's scheme is compared: the text before the first colon, with the colon
        // added back.
        assertEquals(listOf("moni-co-terms:", "moni-co-policy:"), spans.map { it.url.substringBefore(":") + ":" })
        spans[0].onClick(terms)
        val view = nextIntent()
        // The link's intent resolves to MainNavigationActivity, which is why it is handed to main
        // through newIntent.
        assertEquals(MainNavigationActivity::class.java.name, app.packageManager.resolveActivity(view, 0)!!.activityInfo.name)
        main.newIntent(view)
        val termsScreen = next(TermsActivity::class.java)
        assertTrue(webText(termsScreen).contains("Términos y condiciones generales"))
        spans[1].onClick(terms)
        main.newIntent(nextIntent())
        assertTrue(webText(next(PolicyActivity::class.java)).contains("Política de tratamiento de datos personales"))

        // A contract document, filled in by the server with the user's data.
        DocumentHtmlActivity.start(main.get(), DocumentHtmlActivity.PROMISSORY_NOTES, "2", "100000", null)
        val note = next(DocumentHtmlActivity::class.java)
        assertEquals(note.getString(R.string.promissory_notes), note.supportActionBar?.title)
        // The server fills the note with the full name that user() sent.
        assertTrue(webText(note).contains("Ana Pérez"))
        DocumentHtmlActivity.start(main.get(), DocumentHtmlActivity.CREDIT_CONDITIONS)
        assertTrue(webText(next(DocumentHtmlActivity::class.java)).contains("Condiciones del crédito"))
    }

    /**
     * Same chain as openApp, but returns the controller so tests can drive the lifecycle or
     * deliver new intents.
     */
    private fun nextControllerAfterOpening(): ActivityController<MainNavigationActivity> {
        start(SplashActivity::class.java, launcherIntent())
        next(ScoreActivity::class.java)
        return nextController(MainNavigationActivity::class.java)
    }

    // ---- rules the jobs rest on ----

    @Test
    fun productStates_fromTheServersCodes() {
        val names = mapOf(0 to "Inicial", 1 to "Esperando", 2 to "Pendiente", 3 to "Aprobado", 4 to "Rechazado",
            5 to "Acreditado", 12 to "Impago", 20 to "Pagado", 24 to "Cancelado", 25 to "Error", 26 to "Anulado")
        // The message names the code, so a failure shows which code mapped to the wrong state.
        names.forEach { (code, name) -> assertEquals("code $code", name, ProductState.getFromCode(code).toString()) }
        // Codes with no state of their own read as an error.
        assertTrue(ProductState.getFromCode(17) is ProductState.Error)
        // Codes with no state of their own, such as 17 and -1, both map to Error.
        assertTrue(ProductState.getFromCode(-1) is ProductState.Error)
        assertTrue(ProductType.getFromString("recharge").isReload)
        assertTrue(ProductType.getFromString("loan").isLoan)
        // The detail screen is opened with the list's "loans"; it must still read as a loan.
        assertTrue(ProductType.getFromString(ProductType.Loan().toString()).isLoan)
    }

    @Test
    fun history_groupsByMonthNewestMonthFirst() {
        // Only the date and the type vary; every product is accredited, with the same id and
        // amount.
        fun product(date: String, type: ProductType = ProductType.Loan()) =
            Product(1, date, type, ProductState.Accredited(), 1000f, 1, accreditationDate = "")
        // Four products in mixed order across three months, spanning the end of 2023 into 2024.
        val products = listOf(product("2024-01-20T10:00:00"), product("2024-03-02T10:00:00", ProductType.Reload()),
            product("2023-12-31T23:00:00"), product("2024-03-15T09:00:00"))
        // A stub provider whose only working method returns the fixed list; the detail methods
        // throw.
        val model = HistoryViewModel(object : HistoryDataProvider {
            override suspend fun getProducts() = products
            override suspend fun getProductDetail(id: Int): Product = throw UnsupportedOperationException()
            override suspend fun getReloadDetail(id: Int): Reload = throw UnsupportedOperationException()
        })
        model.loadProducts()
        // loadProducts fills the LiveData; the wait ends when its first value is set.
        waitUntil { model.products.value != null }
        // Worked order: March 2024 with the 2nd and then the 15th, then January 2024, then
        // December 2023, so months descend across the year boundary. Transaction items show their
        // date; every other item shows its toString, the month header.
        assertEquals(listOf("Marzo", "2024-03-02T10:00:00", "2024-03-15T09:00:00", "Enero", "2024-01-20T10:00:00",
            "Diciembre", "2023-12-31T23:00:00"),
            model.products.value!!.map {
                (it as? co.com.nornevan.main.dashboard.ui.history.adapter.TransactionItem)?.transaction?.date ?: it.toString()
            })
    }

    @Test
    fun formats_moneyPercentagesAndDates() {
        // Thousands are grouped with dots and whole amounts show no decimals.
        assertEquals("$1.234.567", formatMoneyWithComma(1234567f))
        // Fractions use a comma and two decimals: 1500.5 becomes 1.500,50.
        assertEquals("$1.500,50", formatMoneyWithComma(1500.5f))
        // A null amount reads as $0 instead of failing.
        assertEquals("$0", formatMoneyWithComma(null))
        assertEquals("24,96%", formatPercentageWithComma(24.96f))
        // A date-time string becomes day/month/year; the time part is dropped.
        assertEquals("15/03/2024", "2024-03-15T10:20:00".dateWithBar())
        assertEquals("15 de marzo", "2024-03-15".dateWithMonthName())
        // Text that does not parse as a date gives an empty string rather than an exception.
        assertEquals("", "sin fecha".dateWithBar())
    }
}
