/*
 * Drives the profile and validation flows end to end through the app's real activities against
 * ReplacementServer. Each test first sets up a user and any phones, emails, address or bank
 * accounts through Koin-provided repositories, then opens screens by link or by tapping and types
 * into them. It follows the chain of screens with the next and nextController helpers.
 * ReplacementServer.lastCode gives the PIN each flow sends, so tests can enter right or wrong
 * ones. Results of screens opened for a result are handed back by hand with returnsTo, in the
 * order the screens close.
 */
package co.com.nornevan.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import co.com.nornevan.android.AppScreens
import co.com.nornevan.email.add.AddEmailActivity
import co.com.nornevan.email.validate.EmailPinErrorActivity
import co.com.nornevan.email.validate.ValidateEmailActivity
import co.com.nornevan.feature.ui.edit.MoniTextInput
import co.com.nornevan.feature.ui.spinner.MoniSpinner
import co.com.nornevan.dni.ui.IdValidationActivity
import co.com.nornevan.loan.LoanActivity
import co.com.nornevan.login.login.LoginActivity
import co.com.nornevan.login.personal.PersonalDataActivity
import co.com.nornevan.main.dashboard.MainNavigationActivity
import co.com.nornevan.main.home.HomeActivity
import co.com.nornevan.main.score.ScoreActivity
import co.com.nornevan.main.splash.SplashActivity
import co.com.nornevan.model.identification.IdentificationValidationDetail
import co.com.nornevan.phone.add.AddPhoneActivity
import co.com.nornevan.phone.pin.PhonePinErrorActivity
import co.com.nornevan.phone.pin.PhoneVerificationFragment
import co.com.nornevan.bank.add.AddBankAccountFragment
import co.com.nornevan.profile.accounts.AccountsActivity
import co.com.nornevan.profile.address.AddAddressActivity
import co.com.nornevan.profile.address.AddressActivity
import co.com.nornevan.profile.bank.AddBankActivity
import co.com.nornevan.profile.bank.BanksActivity
import co.com.nornevan.profile.email.EmailsActivity
import co.com.nornevan.profile.password.ChangePasswordActivity
import co.com.nornevan.profile.password.ChangePasswordSuccessActivity
import co.com.nornevan.profile.personal.YourDataActivity
import co.com.nornevan.profile.phone.PhonesActivity
import co.com.nornevan.profile.phone.ValidatePhoneActivity
import co.com.nornevan.model.address.Address
import co.com.nornevan.model.membership.MembershipSubscriptionPlan
import co.com.nornevan.repository.address.AddressDataProvider
import co.com.nornevan.repository.bank.BankDataProvider
import co.com.nornevan.repository.dashboard.DashboardDataProvider
import co.com.nornevan.repository.email.EmailDataProvider
import co.com.nornevan.repository.identification.IdentificationDataProvider
import co.com.nornevan.repository.login.AuthDataProvider
import co.com.nornevan.repository.membership.MembershipDataProvider
import co.com.nornevan.repository.personaldata.PersonalDataProvider
import co.com.nornevan.repository.phone.PhoneDataProvider
import co.com.nornevan.repository.terms.TermsDataProvider
import co.com.nornevan.validation.ValidationsActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.KoinContextHandler
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.ReplacementServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.Base64
import javax.imageio.ImageIO

/**
 * Jobs 12–14, 16, 27–31: pending validations, phones, emails, address, "your data", bank accounts and the
 * password change, run through the real screens against the replacement server.
 */
class ProfileJobsTest : AppScreens() {

    /**
     * Used both to sign up and, in the password test, as the old password that must stop working.
     */
    private val password = "Nube.Verde.2024"
    /**
     * A getter rather than a stored value, so each use reads whichever Koin context is current
     * when the test runs.
     */
    private val koin get() = KoinContextHandler.get()

    /**
     * The nanoTime suffix keeps addresses from clashing across tests that share one server.
     */
    private fun uniqueEmail(tag: String) = "$tag.${System.nanoTime()}@example.com"
    /**
     * Always ten characters starting with 3: nanoTime 123456789012345 leaves 789012345 after the
     * modulo, which is padded to nine digits and gives 3789012345.
     */
    private fun uniquePhone() = "3" + (System.nanoTime() % 1_000_000_000L).toString().padStart(9, '0')
    /**
     * Always ten digits from 1000000000 to 9999999999: nanoTime 123456789012345 mod 9000000000 is
     * 3789012345, plus 1000000000 gives 4789012345.
     */
    private fun uniqueNationalId() = (System.nanoTime() % 9_000_000_000L + 1_000_000_000L).toString()

    // ---- setup through the app's own repositories (not the job under test) ----

    private fun newUser(email: String, complete: Boolean = true) = runBlocking {
        // The same password is passed as both password and confirmation.
        koin.get<AuthDataProvider>().signUp(email, password, password)
        // With complete false the user has only signed up, so the app itself asks for personal
        // data and terms, as the sign-up test needs.
        if (complete) {
            koin.get<PersonalDataProvider>().sendData("Ana", "Gómez", 1, 2, uniqueNationalId())
            koin.get<TermsDataProvider>().acceptTerms()
        }
    }

    private fun confirmedPhone(number: String) = runBlocking {
        val phones = koin.get<PhoneDataProvider>()
        // Adds the number and confirms it with the last PIN the server recorded for it; the !!
        // fails setup if no PIN was sent.
        phones.confirmPhone(phones.addPhone(number).id, ReplacementServer.lastCode(number)!!)
    }

    private fun confirmedEmail(address: String) = runBlocking {
        val emails = koin.get<EmailDataProvider>()
        emails.confirm(emails.addEmail(address).id, ReplacementServer.lastCode(address)!!)
    }

    /** ID photos sent and their review over (the server takes 5 s), so that products are open to the user. */
    private fun idApproved() {
        // A blank 32×32 RGB image encoded as PNG, sent as a base64 data URI and used for both
        // photos.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "png", it) }
        val image = "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray())
        runBlocking { koin.get<IdentificationDataProvider>().sendPhotos(IdentificationValidationDetail(images = listOf(image, image))) }
        val dashboard = koin.get<DashboardDataProvider>()
        // Polls with a limit of 20, sleeping 400 ms before each try and forcing a dashboard
        // refresh, until the national-id validation is no longer pending.
        waitUntil(20) {
            Thread.sleep(400)
            runBlocking { dashboard.fetchDashboardInformation(true); !dashboard.pendingValidations().nationalId }
        }
    }

    private fun savedAddress() = runBlocking {
        koin.get<AddressDataProvider>().saveAddress(Address(null, 5, 501, "Calle 10 # 43-12", null, null))
    }

    // ---- the user's and the system's part ----

    /** Opens a link as the system would, through the launcher activity, and follows the app to its dashboard. */
    private fun openLink(path: String): MainNavigationActivity {
        // Launching the splash activity with a VIEW intent lets the app route the path itself; the
        // empty path opens the dashboard.
        start(SplashActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://nornevan.com.co/$path")))
        next(ScoreActivity::class.java)
        // The longer limit of 30 allows for the dashboard's loading after the score screen.
        return next(MainNavigationActivity::class.java, 30)
    }

    /** The dashboard's loan button, once the dashboard has loaded. */
    private fun openLoan(): LoanActivity {
        val btnLoan = openLink("").findViewById<View>(co.com.nornevan.main.R.id.btnLoan)
        // The button only has a listener once the dashboard data has arrived, so a tap before that
        // would do nothing.
        waitUntil { btnLoan.hasOnClickListeners() }
        btnLoan.tap()
        return next(LoanActivity::class.java)
    }

    /** The system's part when a screen opened for a result closes: its result goes back to the screen that opened it. */
    private fun Activity.returnsTo(opener: Activity) {
        // Waits until the screen has set its result and is finishing, so the result code and
        // intent read below are final.
        waitUntil { isFinishing }
        // Hands the opener this screen's intent, result code and result data, which runs the
        // opener's result handling.
        shadowOf(opener).receiveResult(intent, shadowOf(this).resultCode, shadowOf(this).resultIntent)
        waitUntil { true }
    }

    /**
     * Peeking leaves any queued intent in place; null means nothing was started since the last one
     * was taken.
     */
    private fun noNewScreen() = assertNull(shadowOf(app).peekNextStartedActivity())

    /**
     * Two versions because some forms sit in fragments reached through the window's decor view and
     * not the activity directly.
     */
    private fun Activity.input(id: Int) = findViewById<MoniTextInput>(id)
    private fun View.input(id: Int) = findViewById<MoniTextInput>(id)

    private fun MoniTextInput.type(text: String) {
        setText(text)
        // Each action is followed by waitUntil { true }, giving the app's pending work a pass
        // before the next check.
        waitUntil { true }
    }

    private fun View.tap() {
        // A disabled view fails the test here, with the view named in the message, rather than
        // taking a click silently.
        assertTrue("$this is enabled", isEnabled)
        performClick()
        waitUntil { true }
    }

    /** The error shown under an input: the layout's own error or the input's error line. */
    private fun MoniTextInput.shownError(): String? = error?.toString()
        ?: (0 until childCount).map { getChildAt(it) }.filter { it is TextView && it !is EditText }
            .map { it as TextView }.firstOrNull { it.visibility == View.VISIBLE && it.text.isNotBlank() }?.text?.toString()

    private fun MoniSpinner.choose(text: String) {
        val spinner = findViewById<Spinner>(co.com.nornevan.feature.R.id.spinner_spiner)
        // The adapter fills asynchronously, so this waits until an item with this exact text is
        // present before selecting it.
        waitUntil { spinner.adapter != null && (0 until spinner.adapter.count).any { spinner.adapter.getItem(it).toString() == text } }
        // Selects the first index whose item text matches; duplicates after it are never picked.
        spinner.setSelection((0 until spinner.adapter.count).first { spinner.adapter.getItem(it).toString() == text })
        waitUntil { true }
    }

    private fun MoniSpinner.items(): List<String> {
        val spinner = findViewById<Spinner>(co.com.nornevan.feature.R.id.spinner_spiner)
        // A spinner with no adapter yet gives an empty list instead of failing.
        return (0 until (spinner.adapter?.count ?: 0)).map { spinner.adapter.getItem(it).toString() }
    }

    /** The address form has loaded its regions and the (blank) first city list, as a user waits for it. */
    private fun AddAddressActivity.loaded() = waitUntil {
        // Loaded means the city spinner has an adapter and the loading overlay is gone; the region
        // list alone is not enough.
        findViewById<MoniSpinner>(R.id.spinnerCity).findViewById<Spinner>(co.com.nornevan.feature.R.id.spinner_spiner).adapter != null &&
            findViewById<View>(R.id.include_loading).visibility == View.GONE
    }

    /**
     * Only the rows currently attached to the RecyclerView, so scrolled-off items are not
     * included.
     */
    private fun RecyclerView.rows(): List<View> = (0 until childCount).map { getChildAt(it) }
    /**
     * Rows without a title view, such as the add entry, are skipped.
     */
    private fun RecyclerView.titles(): List<String> =
        rows().mapNotNull { it.findViewById<TextView>(R.id.lblTitle)?.text?.toString() }
    /**
     * Throws if no attached row has this title, so callers wait for it in titles first.
     */
    private fun RecyclerView.row(title: String): View = rows().first { it.findViewById<TextView>(R.id.lblTitle)?.text?.toString() == title }
    private fun RecyclerView.subtitle(title: String) = row(title).findViewById<TextView>(R.id.lblSubtitle).text.toString()
    /**
     * The add entry is taken to be the last attached row, which holds only a textView.
     */
    private fun RecyclerView.addRow(): View = rows().last().findViewById(R.id.textView)

    private fun confirmDialog() {
        // Takes the newest dialog, so it must be the confirmation that the previous tap opened.
        val dialog = ShadowDialog.getLatestDialog()!!
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(co.com.nornevan.feature.R.id.btnPositive).tap()
    }

    /**
     * Reads the session token straight from the shared preferences file the network layer stores
     * it in; null when there is no session.
     */
    private fun storedToken(): String? =
        app.getSharedPreferences("monico-network-auth-storage", Context.MODE_PRIVATE).getString("moni_auth_token", null)

    /** Types a PIN into the verification screen's input and confirms it. */
    private fun View.enterPin(pin: String) {
        // Scoped to a view so it finds the PIN form whether it sits in an activity or in a
        // fragment.
        input(R.id.txtPin).type(pin)
        findViewById<Button>(R.id.btnAdd).tap()
    }

    /**
     * Shifts every character up by one, with 9 wrapping to 0: 1939 becomes 2040, so every position
     * differs and the result can never equal the right PIN.
     */
    private fun wrongPin(right: String) = right.map { if (it == '9') '0' else it + 1 }.joinToString("")

    // ---- 12. pending validations ----

    /** The validations flow's phone step: a new number and its PIN. */
    private fun phoneStep(validations: Activity) {
        val addPhone = next(AddPhoneActivity::class.java)
        val number = uniquePhone()
        addPhone.input(co.com.nornevan.phone.R.id.txtNumber).type(number)
        addPhone.findViewById<View>(co.com.nornevan.phone.R.id.btnAdd).tap()
        // The PIN field only exists once the server has accepted the number and the form has
        // switched.
        waitUntil { addPhone.findViewById<View>(co.com.nornevan.phone.R.id.txtPin) != null }
        addPhone.window.decorView.enterPin(ReplacementServer.lastCode(number)!!)
        addPhone.returnsTo(validations)
    }

    /** The email step: an address typed twice, then its PIN. */
    private fun emailStep(validations: Activity) {
        val addEmail = next(AddEmailActivity::class.java)
        val address = uniqueEmail("step")
        addEmail.input(co.com.nornevan.email.R.id.txtEmail).type(address)
        addEmail.input(co.com.nornevan.email.R.id.txtConfirmEmail).type(address)
        addEmail.findViewById<View>(co.com.nornevan.email.R.id.btnAdd).tap()
        val validate = next(ValidateEmailActivity::class.java)
        validate.window.decorView.enterPin(ReplacementServer.lastCode(address)!!)
        // The PIN screen returns to the email form first, and only then the form to the
        // validations screen; reversing the order would skip the form's handling.
        validate.returnsTo(addEmail)
        addEmail.returnsTo(validations)
    }

    /** The address step: region, city and street. */
    private fun addressStep(validations: Activity) {
        val addAddress = next(AddAddressActivity::class.java)
        addAddress.loaded()
        // The city list depends on the chosen region, so the region is chosen first.
        addAddress.findViewById<MoniSpinner>(R.id.spinnerState).choose("Bogotá D.C.")
        addAddress.findViewById<MoniSpinner>(R.id.spinnerCity).choose("Bogotá")
        addAddress.input(R.id.editAddress).type("Calle 26 # 59-41")
        addAddress.findViewById<View>(R.id.btnContinue).tap()
        addAddress.returnsTo(validations)
    }

    @Test
    fun pendingValidationsAfterSignUpEndAtTheScore() {
        newUser(uniqueEmail("signup"), complete = false)
        // The incomplete user is sent from the splash screen to the personal data form.
        start(SplashActivity::class.java, launcherIntent())
        val personal = next(PersonalDataActivity::class.java)
        // The form opens with a dialog that must be dismissed before its fields can be used.
        ShadowDialog.getLatestDialog().findViewById<View>(co.com.nornevan.feature.R.id.btnBottom).tap()
        val range = personal.findViewById<MoniSpinner>(co.com.nornevan.login.R.id.spinnerRange)
        // Waits for the range options so the choice below has an item to pick.
        waitUntil { range.items().isNotEmpty() }
        personal.input(co.com.nornevan.login.R.id.txtName).type("Lucía")
        personal.input(co.com.nornevan.login.R.id.txtLastName).type("Pérez")
        personal.input(co.com.nornevan.login.R.id.txtDni).type(uniqueNationalId())
        personal.findViewById<MoniSpinner>(co.com.nornevan.login.R.id.spinnerBank).choose("Banco de la Sabana")
        range.choose(range.items().first())
        personal.findViewById<View>(co.com.nornevan.login.R.id.btnNext).tap()
        // The terms sheet is the last DialogFragment shown after tapping next.
        val sheet = (personal as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last()
        sheet.requireView().findViewById<View>(co.com.nornevan.terms.R.id.btnAccept).tap()

        // The sign-up's compliance is the phone alone; then the score.
        val validations = next(ValidationsActivity::class.java)
        phoneStep(validations)
        next(ScoreActivity::class.java)
        // The validations screen finishes once the phone, its only step, is done.
        assertTrue(validations.isFinishing)
    }

    @Test
    fun pendingValidationsOfAProductWalkPhoneThenEmailAndReturnToIt() {
        newUser(uniqueEmail("product"))
        idApproved()
        savedAddress()
        val loan = openLoan()
        // nextController keeps the controller so the screen can be recreated below; get()
        // afterwards returns the new instance.
        val validations = nextController(ValidationsActivity::class.java)
        phoneStep(validations.get())
        // Rotated while the email step is open, the flow keeps its place: no step opens again.
        validations.recreate()
        emailStep(validations.get())
        // No screen opened after the email step, so the recreated flow did not start a step over
        // again.
        noNewScreen()

        // Nothing pending: back at the product, which checks again and goes on.
        validations.get().returnsTo(loan)
        // The loan screen shows its fragment only after re-checking validations and finding none
        // pending.
        waitUntil { loan.findViewById<View>(co.com.nornevan.loan.R.id.frameFragment).visibility == View.VISIBLE }
    }

    @Test
    fun theDashboardsAddressPromptEndsAtTheScore() {
        newUser(uniqueEmail("prompt"))
        idApproved()
        val main = openLink("")
        val prompt = main.findViewById<View>(co.com.nornevan.main.R.id.moniDashboardHeader)
            .findViewById<TextView>(co.com.nornevan.main.R.id.btnAction)
        // Waits for both visibility and the prompt text, since the header button can show other
        // actions.
        waitUntil { prompt.isShown && prompt.text == main.getString(co.com.nornevan.main.R.string.add_address) }
        prompt.tap()
        val validations = next(ValidationsActivity::class.java)
        addressStep(validations)
        next(ScoreActivity::class.java)
    }

    @Test
    fun theNationalIdStepOpensTheIdValidation() {
        newUser(uniqueEmail("validateid"))
        // This user has no approved ID, so the validate-id link leads through validations to the
        // ID screen.
        openLink("validate-id")
        next(ValidationsActivity::class.java)
        next(IdValidationActivity::class.java)
    }

    @Test
    fun leavingAValidationStepEndsTheFlowAndTheProduct() {
        newUser(uniqueEmail("leave"))
        idApproved()
        savedAddress()
        val loan = openLoan()
        val validations = next(ValidationsActivity::class.java)
        val addPhone = next(AddPhoneActivity::class.java)
        // Back on the phone form closes it with its cancel result, which is what the validations
        // screen receives.
        addPhone.onBackPressed()
        addPhone.returnsTo(validations)
        assertTrue(validations.isFinishing)
        noNewScreen()
        // Passing the cancelled flow back to the loan screen makes the loan screen finish too.
        validations.returnsTo(loan)
        assertTrue(loan.isFinishing)
    }

    // ---- 13. add and verify a phone ----

    @Test
    fun addAndVerifyAPhone() {
        newUser(uniqueEmail("phone"))
        openLink("user/data")
        next(YourDataActivity::class.java).findViewById<View>(R.id.phoneLayout).tap()
        val phones = next(PhonesActivity::class.java)
        val list = phones.findViewById<RecyclerView>(R.id.recyclerView)
        // A single child is only the add entry, meaning the list has loaded with no phones.
        waitUntil { list.childCount == 1 }
        list.addRow().tap()
        val addPhone = next(AddPhoneActivity::class.java)
        val number = uniquePhone()
        addPhone.input(co.com.nornevan.phone.R.id.txtNumber).type(number)
        addPhone.findViewById<View>(co.com.nornevan.phone.R.id.btnAdd).tap()

        // The verification screen got the number and id the form passed on.
        waitUntil { addPhone.findViewById<TextView>(co.com.nornevan.phone.R.id.lblSubtitle) != null }
        // The verification screen's subtitle ends with a space and the typed number.
        assertTrue(addPhone.findViewById<TextView>(co.com.nornevan.phone.R.id.lblSubtitle).text.endsWith(" $number"))
        val screen = addPhone.window.decorView
        val first = ReplacementServer.lastCode(number)!!

        // A wrong PIN opens the error screen; there the user asks for a new PIN.
        screen.enterPin(wrongPin(first))
        val error = next(PhonePinErrorActivity::class.java)
        error.findViewById<View>(co.com.nornevan.phone.R.id.btnResendPin).tap()
        error.returnsTo(addPhone)
        // Resending has worked once the server holds a different PIN from the first one.
        waitUntil { ReplacementServer.lastCode(number) != first }

        screen.enterPin(ReplacementServer.lastCode(number)!!)
        addPhone.returnsTo(phones)
        waitUntil { number in list.titles() }
        // The only phone of the user becomes the primary one.
        assertEquals("Teléfono principal", list.subtitle(number))
    }

    @Test
    fun phoneFormRefusesBadNumbersAndTheErrorScreenLeadsToAnotherNumber() {
        newUser(uniqueEmail("phone2"))
        openLink("user/data")
        next(YourDataActivity::class.java).findViewById<View>(R.id.phoneLayout).tap()
        val phones = next(PhonesActivity::class.java)
        val list = phones.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.childCount == 1 }
        list.addRow().tap()
        val screen = nextController(AddPhoneActivity::class.java)
        val addPhone = screen.get()
        val txtNumber = addPhone.input(co.com.nornevan.phone.R.id.txtNumber)
        val btnAdd = addPhone.findViewById<View>(co.com.nornevan.phone.R.id.btnAdd)

        // Any non-digit is refused locally with an error and a disabled button, before a request.
        txtNumber.type("300-12")
        assertEquals(addPhone.getString(co.com.nornevan.phone.R.string.you_can_only_enter_numbers), txtNumber.shownError())
        assertFalse(btnAdd.isEnabled)

        // The server refuses a number that is not a mobile one; its message shows on the field.
        txtNumber.type("12345")
        btnAdd.tap()
        // The error arrives asynchronously, so the test waits for it before comparing the text.
        waitUntil { txtNumber.shownError() != null }
        assertEquals("Ingresa un número de celular válido de 10 dígitos.", txtNumber.shownError())

        val number = uniquePhone()
        txtNumber.type(number)
        btnAdd.tap()
        waitUntil { addPhone.findViewById<View>(co.com.nornevan.phone.R.id.txtPin) != null }
        // Rotated on the PIN form, the screen still leads back to the number form.
        val rotated = screen.recreate().get()
        rotated.window.decorView.enterPin(wrongPin(ReplacementServer.lastCode(number)!!))
        val error = next(PhonePinErrorActivity::class.java)
        error.findViewById<View>(co.com.nornevan.phone.R.id.btnSendAnotherNumber).tap()
        error.returnsTo(rotated)
        // Choosing another number removes the PIN field and brings back the number form.
        waitUntil { rotated.findViewById<View>(co.com.nornevan.phone.R.id.txtPin) == null }
        assertTrue(rotated.findViewById<View>(co.com.nornevan.phone.R.id.txtNumber).isShown)
    }

    // ---- 14. add and verify an email ----

    @Test
    fun addAndVerifyAnEmail() {
        val email = uniqueEmail("mail")
        newUser(email)
        openLink("user/data")
        next(YourDataActivity::class.java).findViewById<View>(R.id.emailLayout).tap()
        val emails = next(EmailsActivity::class.java)
        val list = emails.findViewById<RecyclerView>(R.id.recyclerView)
        // The sign-up address must be listed before the add entry is tapped, so the list has
        // loaded.
        waitUntil { email in list.titles() }
        list.addRow().tap()
        val addEmail = next(AddEmailActivity::class.java)
        val txtEmail = addEmail.input(co.com.nornevan.email.R.id.txtEmail)
        val txtConfirm = addEmail.input(co.com.nornevan.email.R.id.txtConfirmEmail)
        val btnAdd = addEmail.findViewById<View>(co.com.nornevan.email.R.id.btnAdd)
        val added = uniqueEmail("added")

        // Addresses that differ are refused on the form, before any request.
        txtEmail.type(added)
        txtConfirm.type("otro.$added")
        btnAdd.tap()
        assertEquals("Los emails no coinciden", txtEmail.shownError())
        noNewScreen()
        // No PIN recorded for the address proves the mismatch stopped the form before any request.
        assertNull(ReplacementServer.lastCode(added))

        txtConfirm.type(added)
        btnAdd.tap()
        val validate = next(ValidateEmailActivity::class.java)
        val screen = validate.window.decorView
        assertTrue(screen.findViewById<TextView>(co.com.nornevan.email.R.id.lblSubtitle).text.contains(added))
        val first = ReplacementServer.lastCode(added)!!

        screen.enterPin(wrongPin(first))
        val error = next(EmailPinErrorActivity::class.java)
        error.findViewById<View>(co.com.nornevan.email.R.id.btnResendPin).tap()
        error.returnsTo(validate)
        waitUntil { ReplacementServer.lastCode(added) != first }

        // The token is read before confirming so the test can check that confirming the email
        // replaces it.
        val before = storedToken()
        screen.enterPin(ReplacementServer.lastCode(added)!!)
        validate.returnsTo(addEmail)
        assertNotEquals(before, storedToken())
        addEmail.returnsTo(emails)
        // The list loads with the new token.
        waitUntil { added in list.titles() }
        assertEquals("E-mail secundario", list.subtitle(added))
    }

    // ---- 16. address ----

    @Test
    fun addressRegionsThenCitiesSavedAndShown() {
        newUser(uniqueEmail("address"))
        openLink("user/data")
        val first = next(YourDataActivity::class.java)
        waitUntil { first.findViewById<View>(R.id.addressLayout).hasOnClickListeners() }
        first.findViewById<View>(R.id.addressLayout).tap()
        val add = next(AddAddressActivity::class.java)
        add.loaded()
        val state = add.findViewById<MoniSpinner>(R.id.spinnerState)
        val city = add.findViewById<MoniSpinner>(R.id.spinnerCity)
        waitUntil { "Antioquia" in state.items() }
        // The region list holds exactly seven entries.
        assertEquals(7, state.items().size)
        state.choose("Valle del Cauca")
        waitUntil { "Santiago de Cali" in city.items() }
        // The cities come in this order and only for the chosen region.
        assertEquals(listOf("Santiago de Cali", "Palmira", "Buenaventura"), city.items())
        state.choose("Antioquia")
        // Switching the region replaces the city list, so this waits for a city of the new region.
        waitUntil { "Envigado" in city.items() }
        city.choose("Envigado")

        // An empty street is refused: nothing is sent and the form stays.
        add.findViewById<View>(R.id.btnContinue).tap()
        // Not finishing shows the empty street was refused; the test has no other sign that
        // nothing was sent.
        assertFalse(add.isFinishing)

        add.input(R.id.editAddress).type("Carrera 43A # 1-50")
        add.findViewById<View>(R.id.btnContinue).tap()
        waitUntil { add.isFinishing }

        // The saved address shows on "your data" → address.
        openLink("user/data")
        val yourData = next(YourDataActivity::class.java)
        waitUntil { yourData.findViewById<View>(R.id.addressLayout).hasOnClickListeners() }
        yourData.findViewById<View>(R.id.addressLayout).tap()
        val address = nextController(AddressActivity::class.java)
        val shown = address.get()
        waitUntil { shown.findViewById<TextView>(R.id.lblAddress).text == "Carrera 43A # 1-50" }
        assertEquals("Envigado", shown.findViewById<TextView>(R.id.lblCity).text)
        // The postal code label shows the region name for this address.
        assertEquals("Antioquia", shown.findViewById<TextView>(R.id.lblPostalCode).text)

        // Editing it from there: the screen shows the new one when the user comes back.
        shown.findViewById<View>(R.id.layoutAddress).tap()
        val edit = next(AddAddressActivity::class.java)
        edit.loaded()
        edit.findViewById<MoniSpinner>(R.id.spinnerState).choose("Atlántico")
        edit.findViewById<MoniSpinner>(R.id.spinnerCity).choose("Barranquilla")
        edit.input(R.id.editAddress).type("Calle 72 # 54-35")
        edit.findViewById<View>(R.id.btnContinue).tap()
        waitUntil { edit.isFinishing }
        // Pausing and resuming the address screen, as coming back to it would, makes it show the
        // edited address.
        address.pause().resume()
        waitUntil { shown.findViewById<TextView>(R.id.lblAddress).text == "Calle 72 # 54-35" }
        assertEquals("Barranquilla", shown.findViewById<TextView>(R.id.lblCity).text)
    }

    // ---- 27, 28. your data: emails ----

    @Test
    fun yourDataListsEmailsAndVerifiesSetsPrimaryAndDeletes() {
        val email = uniqueEmail("data")
        newUser(email)
        val other = uniqueEmail("other")
        // A second confirmed email, so the list holds two addresses and the primary can move.
        confirmedEmail(other)
        openLink("user/data")
        val yourData = next(YourDataActivity::class.java)
        waitUntil { yourData.findViewById<View>(R.id.addressLayout).hasOnClickListeners() }
        // A confirmed email: tick; no phone and no address: info.
        fun icon(id: Int) = shadowOf(yourData.findViewById<ImageView>(id).drawable).createdFromResId
        // Icons are compared by the drawable resource they were created from: a confirmed email
        // gets a tick, a missing phone or address gets info.
        assertEquals(listOf(R.drawable.ic_tick, R.drawable.ic_info, R.drawable.ic_info),
            listOf(icon(R.id.emailIcon), icon(R.id.phoneIcon), icon(R.id.addressIcon)))
        yourData.findViewById<View>(R.id.emailLayout).tap()
        val emails = next(EmailsActivity::class.java)
        val list = emails.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { other in list.titles() }
        // Empty titles, such as the add entry's, are filtered out before comparing the order.
        assertEquals(listOf(email, other), list.titles().filter { it.isNotEmpty() })
        assertEquals("E-mail principal", list.subtitle(email))

        // Verify the pending one: a new PIN is sent when the screen opens.
        val sent = ReplacementServer.lastCode(email)
        list.row(email).tap()
        val validate = next(ValidateEmailActivity::class.java)
        // Opening the screen for a pending email sends a new PIN, seen as a changed last code.
        waitUntil { ReplacementServer.lastCode(email) != sent }
        validate.window.decorView.enterPin(ReplacementServer.lastCode(email)!!)
        validate.returnsTo(emails)

        // Set the other as primary (its star), then delete the first one.
        waitUntil { list.rows().size == 3 && list.row(other).findViewById<View>(R.id.mainIcon).hasOnClickListeners() }
        list.row(other).findViewById<View>(R.id.mainIcon).tap()
        waitUntil { list.rows().size == 3 && list.subtitle(other) == "E-mail principal" }
        assertEquals("E-mail secundario", list.subtitle(email))
        list.row(email).findViewById<View>(R.id.btnDelete).tap()
        // Deleting needs the confirmation dialog's positive button.
        confirmDialog()
        waitUntil { email !in list.titles() }
        assertEquals(listOf(other), list.titles().filter { it.isNotEmpty() })
    }

    // ---- 27, 29. your data: phones ----

    @Test
    fun yourDataListsPhonesAndVerifiesSetsPrimaryAndDeletes() {
        newUser(uniqueEmail("phones"))
        val first = uniquePhone()
        confirmedPhone(first)
        val pending = uniquePhone()
        // Added but never confirmed, so it stays pending and secondary.
        runBlocking { koin.get<PhoneDataProvider>().addPhone(pending) }
        openLink("user/data")
        val yourData = next(YourDataActivity::class.java)
        waitUntil { yourData.findViewById<View>(R.id.addressLayout).hasOnClickListeners() }
        yourData.findViewById<View>(R.id.phoneLayout).tap()
        val phones = next(PhonesActivity::class.java)
        val list = phones.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { pending in list.titles() }
        assertEquals("Teléfono principal", list.subtitle(first))
        assertEquals("Teléfono secundario", list.subtitle(pending))

        val sent = ReplacementServer.lastCode(pending)
        list.row(pending).tap()
        val controller = nextController(ValidatePhoneActivity::class.java)
        waitUntil { ReplacementServer.lastCode(pending) != sent }
        // Rotated, the screen keeps one PIN form and the PIN already sent.
        val pin = ReplacementServer.lastCode(pending)!!
        val validate = controller.recreate().get()
        // Exactly one verification fragment after recreating, not one restored plus one added
        // anew.
        assertEquals(1, validate.supportFragmentManager.fragments.count { it is PhoneVerificationFragment })
        validate.window.decorView.enterPin(pin)
        validate.returnsTo(phones)

        waitUntil { list.rows().size == 3 && list.row(pending).findViewById<View>(R.id.mainIcon).hasOnClickListeners() }
        list.row(pending).findViewById<View>(R.id.mainIcon).tap()
        waitUntil { list.rows().size == 3 && list.subtitle(pending) == "Teléfono principal" }
        list.row(first).findViewById<View>(R.id.btnDelete).tap()
        confirmDialog()
        waitUntil { first !in list.titles() }
        assertEquals(listOf(pending), list.titles().filter { it.isNotEmpty() })
    }

    @Test
    fun verifyingAPendingPhoneWithAWrongPinLeadsBackToTheList() {
        newUser(uniqueEmail("phones2"))
        val pending = uniquePhone()
        runBlocking { koin.get<PhoneDataProvider>().addPhone(pending) }
        openLink("user/data")
        next(YourDataActivity::class.java).findViewById<View>(R.id.phoneLayout).tap()
        val phones = next(PhonesActivity::class.java)
        val list = phones.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { pending in list.titles() }
        list.row(pending).tap()
        val validate = next(ValidatePhoneActivity::class.java)
        waitUntil { validate.findViewById<View>(co.com.nornevan.phone.R.id.txtPin) != null }
        // Uses 000000 unless that happens to be the real PIN, in which case 111111, so the PIN is
        // always wrong.
        validate.window.decorView.enterPin("000000".takeIf { it != ReplacementServer.lastCode(pending) } ?: "111111")
        val error = next(PhonePinErrorActivity::class.java)
        error.findViewById<View>(co.com.nornevan.phone.R.id.btnSendAnotherNumber).tap()
        error.returnsTo(validate)
        // From a pending phone's verification, choosing another number ends that screen and goes
        // back to the list.
        assertTrue(validate.isFinishing)
    }

    @Test
    fun aScrolledPhoneListActsOnEachRowsOwnPhone() {
        newUser(uniqueEmail("manyphones"))
        val numbers = (1..12).map { uniquePhone() }
        // Even indexes are confirmed and odd ones left pending, giving six of each in alternation.
        numbers.forEachIndexed { i, n -> if (i % 2 == 0) confirmedPhone(n) else runBlocking { koin.get<PhoneDataProvider>().addPhone(n) } }
        openLink("user/data")
        next(YourDataActivity::class.java).findViewById<View>(R.id.phoneLayout).tap()
        val list = next(PhonesActivity::class.java).findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { numbers[0] in list.titles() }
        // Scrolled down, rows recycled from other phones act on their own phone only.
        repeat(6) {
            // Each scroll of 150 pixels brings recycled rows into view; the loop checks every row
            // that has a star icon.
            list.scrollBy(0, 150)
            waitUntil { true }
            for (row in list.rows().filter { it.findViewById<View>(R.id.mainIcon) != null }) {
                val icon = row.findViewById<ImageView>(R.id.mainIcon)
                // The info icon marks a pending phone, and only a pending row should open its
                // verification.
                val pending = shadowOf(icon.drawable).createdFromResId == R.drawable.ic_info
                row.performClick()
                // nextStartedActivity takes the queued intent, so each row sees only what its own
                // click started: a pending row opens a screen carrying its own number, a confirmed
                // one starts nothing.
                assertEquals(if (pending) row.findViewById<TextView>(R.id.lblTitle).text.toString() else null,
                    shadowOf(app).nextStartedActivity?.getStringExtra("extra_phone_number"))
                // Only confirmed rows have a listener on the star for becoming primary.
                assertEquals(!pending, icon.hasOnClickListeners())
            }
        }
    }

    // ---- 30. bank accounts ----

    @Test
    fun bankAccountsListAddAndDelete() {
        newUser(uniqueEmail("banks"))
        openLink("user/bank")
        val banks = next(BanksActivity::class.java)
        val list = banks.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.childCount == 1 }
        list.addRow().tap()
        // Recreated at once, so the check below shows the rebuilt screen holds one account
        // fragment, not two.
        val add = nextController(AddBankActivity::class.java).recreate().get()
        assertEquals(1, add.supportFragmentManager.fragments.count { it is AddBankAccountFragment })
        val bank = add.findViewById<MoniSpinner>(co.com.nornevan.bank.R.id.spinnerBank)
        val type = add.findViewById<MoniSpinner>(co.com.nornevan.bank.R.id.spinnerAccountType)
        val number = add.input(co.com.nornevan.bank.R.id.txtNumber)
        bank.choose("Banco Popular Andino")
        type.choose(type.items().first())
        number.type("123")
        add.findViewById<View>(co.com.nornevan.bank.R.id.btnAdd).tap()
        // The error arrives asynchronously after the tap, so the test waits for it.
        waitUntil { number.shownError() != null }
        assertEquals("Ingresa un número de cuenta válido (de 6 a 20 dígitos).", number.shownError())

        number.type("004512349876")
        add.findViewById<View>(co.com.nornevan.bank.R.id.btnAdd).tap()
        add.returnsTo(banks)
        waitUntil { "Banco Popular Andino" in list.titles() }
        // The list shows only the account's last four digits at the end of the subtitle.
        assertTrue(list.subtitle("Banco Popular Andino").endsWith("9876"))

        list.row("Banco Popular Andino").findViewById<View>(co.com.nornevan.bank.R.id.btnDelete).tap()
        confirmDialog()
        // Back to the add entry alone and without the deleted bank.
        waitUntil { list.childCount == 1 && "Banco Popular Andino" !in list.titles() }
    }

    @Test
    fun anAccountBehindTheMembershipIsNotDeleted() {
        newUser(uniqueEmail("banks2"))
        runBlocking {
            val account = koin.get<BankDataProvider>().addBankAccount(2, 0, "0098765432").id!!
            // Ties the new account to a membership plan, which makes the server refuse to delete
            // it.
            koin.get<MembershipDataProvider>().subscribePlan(MembershipSubscriptionPlan(account, "firma"))
        }
        openLink("user/bank")
        val list = next(BanksActivity::class.java).findViewById<RecyclerView>(R.id.recyclerView)
        // Two children are the account and the add entry.
        waitUntil { list.childCount == 2 }
        list.rows().first().findViewById<View>(co.com.nornevan.bank.R.id.btnDelete).tap()
        confirmDialog()
        // The server refuses: the app says so, and the account stays.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(co.com.nornevan.feature.R.id.txtMessage)?.text?.toString() ==
            app.getString(co.com.nornevan.feature.R.string.unexpected_error_has_ocurred_retry) }
        // The refused delete leaves both rows in place.
        assertEquals(2, list.childCount)
    }

    // ---- 31. change the password ----

    @Test
    fun changePasswordLogsOutAndOnlyTheNewOneLogsIn() {
        val email = uniqueEmail("pass")
        newUser(email)
        openLink("change-password")
        val change = next(ChangePasswordActivity::class.java)
        val txtPassword = change.input(R.id.txtPassword)
        val txtConfirm = change.input(R.id.txtConfirmPass)
        val newPassword = "Rio.Claro.7781"

        txtPassword.type(newPassword)
        txtConfirm.type("Rio.Claro.7782")
        change.findViewById<View>(R.id.btnAccept).tap()
        waitUntil { txtConfirm.shownError() != null }
        // The mismatch is shown on the confirmation field, not the first one.
        assertEquals("Las dos contraseñas no coinciden.", txtConfirm.shownError())

        // The session before the change is kept to put back later.
        val oldSession = storedToken()
        txtConfirm.type(newPassword)
        change.findViewById<View>(R.id.btnAccept).tap()
        val success = next(ChangePasswordSuccessActivity::class.java)
        // A successful change clears the stored token, so the user is logged out.
        assertNull(storedToken())
        success.findViewById<View>(R.id.btnBottom).tap()
        next(HomeActivity::class.java)

        // A device still holding the old session is sent to the home screen when it starts.
        app.getSharedPreferences("monico-network-auth-storage", Context.MODE_PRIVATE).edit()
            .putString("moni_auth_token", oldSession).commit()
        start(SplashActivity::class.java, launcherIntent())
        // Ending at home, not at the score, shows the old session was refused.
        val home = next(HomeActivity::class.java)

        home.findViewById<View>(co.com.nornevan.main.R.id.btnPositive).tap()
        val login = next(LoginActivity::class.java)
        val txtEmail = login.input(co.com.nornevan.login.R.id.txtEmail)
        txtEmail.type(email)
        login.input(co.com.nornevan.login.R.id.txtPass).type(password)
        login.findViewById<View>(co.com.nornevan.login.R.id.btnLogin).tap()
        // The old password fails with an error shown on the email field; the new one then reaches
        // the score.
        waitUntil { txtEmail.shownError() != null }
        login.input(co.com.nornevan.login.R.id.txtPass).type(newPassword)
        login.findViewById<View>(co.com.nornevan.login.R.id.btnLogin).tap()
        next(ScoreActivity::class.java)
    }

    @Test
    fun accountsScreenOpens() {
        // Started directly, without any user or session set up first.
        val accounts = start(AccountsActivity::class.java)
        assertTrue(accounts.findViewById<View>(R.id.layoutButtons).isShown)
        assertFalse(accounts.isFinishing)
    }
}
