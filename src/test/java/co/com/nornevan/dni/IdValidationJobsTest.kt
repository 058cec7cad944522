/*
 * Exercises national ID validation from end to end. Each job test first creates an account through
 * the server's HTTP API. It then logs in through the real screens, follows the link to
 * IdValidationActivity and drives either the scan path or the manual camera path. Along the way,
 * system properties and the text written to card decide what the text recognizer reads and whether
 * a face is seen. returnResult hands each finished screen's result back by hand, because
 * Robolectric leaves delivering results to the test. Outcomes are checked both on the screens and
 * in the server's dashboard state, while the rule tests call Counter, DniValidator,
 * CDCBarcodeParser and ScanDniPresenter directly.
 */
package co.com.nornevan.dni

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import co.com.nornevan.android.AppScreens
import co.com.nornevan.dni.scan.controller.Counter
import co.com.nornevan.dni.scan.controller.ScanDniPresenter
import co.com.nornevan.dni.scan.controller.ScanDniView
import co.com.nornevan.dni.scan.model.User
import co.com.nornevan.dni.scan.text.CustomTextTrackerInterface
import co.com.nornevan.dni.scan.util.CDCBarcodeParser
import co.com.nornevan.dni.scan.validator.DniValidator
import co.com.nornevan.dni.scan.view.ScanActivity
import co.com.nornevan.dni.ui.IdCameraActivity
import co.com.nornevan.dni.ui.IdRotateImageActivity
import co.com.nornevan.dni.ui.IdValidationActivity
import co.com.nornevan.dni.ui.IdValidationViewModel
import co.com.nornevan.feature.ui.edit.MoniTextInput
import co.com.nornevan.login.login.LoginActivity
import co.com.nornevan.main.dashboard.MainNavigationActivity
import co.com.nornevan.main.home.HomeActivity
import co.com.nornevan.main.score.ScoreActivity
import co.com.nornevan.main.splash.SplashActivity
import co.com.nornevan.network.BuildConfig
import co.com.nornevan.network.service.profile.Utils
import co.com.nornevan.repository.remoteconfig.RemoteConfigStorage
import co.com.nornevan.validation.ValidationsActivity
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.StandInScene
import com.google.android.gms.vision.face.FaceDetector
import com.google.android.gms.vision.text.TextBlock
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.otaliastudios.cameraview.CameraView
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers
import stubs.server.ReplacementServer
import java.io.File
import java.text.Normalizer
import java.time.Duration

/**
 * Job 15: validate the national ID with photos, from the validations flow (opened by the app's "validate your ID"
 * link once logged in), by the scan path and by the manual camera path, against the replacement server.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IdValidationJobsTest : AppScreens() {

    /**
     * JUnit builds a new instance for each test, so each test gets its own temp file, which
     * clearSettings deletes afterwards.
     */
    private val card = File.createTempFile("card", ".txt")

    @After
    fun clearSettings() {
        // These are all the properties the tests here set; clearing them keeps one test's clock or
        // vision settings out of the next test.
        listOf("stub.vision.text", "stub.vision.face", "stub.vision.operational", "server.clock.offset.days")
            .forEach { System.clearProperty(it) }
        card.delete()
    }

    // ---- the jobs, through the real screens ----

    @Test
    fun limitUsedUpOnTheServerLeadsToTheLimitScreen() {
        val p = person()
        // Three uploads go in with the server clock one day back and two at today's clock. All
        // five then count for the week, while today holds only two, fewer than the three that make
        // the daily-limit test refuse. This way the screen has to show the weekly title, not the
        // daily one.
        System.setProperty("server.clock.offset.days", "-1")
        repeat(3) { sendPhotosFromAnotherDevice(p) }
        System.clearProperty("server.clock.offset.days")
        repeat(2) { sendPhotosFromAnotherDevice(p) }

        val screen = openIdValidation(p)
        // The title view exists only once the limit fragment is shown, so waiting for it means
        // waiting for that fragment.
        waitUntil { screen.findViewById<TextView>(R.id.lblTitle) != null }
        assertEquals(screen.getString(R.string.youve_reached_weekly_id_attempts), screen.text(R.id.lblTitle))
        // the device turns: the screen is made again, checks the limit again and stays on the limit screen
        screen.recreate()
        waitUntil { screen.isDestroyed }
        // Robolectric's recreate builds the new activity inside the shadow's controller. The field
        // is read by reflection to reach that new instance, because screen still points at the
        // destroyed one.
        val turned = ReflectionHelpers.getField<ActivityController<IdValidationActivity>>(shadowOf(screen), "controller").get()
        // Waiting for loading to end keeps the title assertion from reading the new screen before
        // its own limit state arrives.
        waitUntil { turned.getViewModel<IdValidationViewModel>().limitState.value?.isLoading == false }
        assertEquals(screen.getString(R.string.youve_reached_weekly_id_attempts), turned.text(R.id.lblTitle))
        turned.findViewById<View>(R.id.btnBack).performClick()
        assertTrue(turned.isFinishing)
    }

    @Test
    fun scanningTheUsersIdSendsItForReview() {
        val p = person()
        val screen = openIdValidation(p)
        val scan = openScan(screen, front(p.first, p.last, p.nationalId))
        // The title changes to the barcode prompt once the front has been accepted. Only then is
        // the back written to card, so the frames that follow read the back.
        cameraRuns { scan.text(R.id.title) == scan.getString(R.string.place_your_id_inside_the_frame_with_barcode) }
        card.writeText(BACK)
        cameraRuns { scan.isFinishing }
        // Handing the scan's result to IdValidationActivity starts the upload, after which that
        // screen finishes with RESULT_OK.
        returnResult(scan, screen)
        waitUntil { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // Once the photos wait for review, the server reports the ID as pending; the manual path
        // checks the same state.
        assertEquals("pending", api("GET", "v1/profiles/dashboard/", null, p.token).asJsonObject["national_id_state"].asString)
        // The validations screen started the ID screen, so the ID screen's result goes to it, and
        // it finishes on receiving it.
        returnResult(screen, validations)
        assertTrue(validations.isFinishing)
    }

    @Test
    fun anIdWithAnotherNameIsNotAcceptedAndTheUserMayRetry() {
        val p = person(first = "María José", last = "López Ruiz")
        val screen = openIdValidation(p)
        val scan = openScan(screen, front("Juan Carlos", "Pérez Gómez", p.nationalId))
        // The front is never accepted, so the scan ends only when it gives up on its own. That
        // takes longer than the default ten seconds of camera, hence the 35.
        cameraRuns(seconds = 35) { scan.isFinishing }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).resultCode)
        returnResult(scan, screen)
        waitUntil { screen.findViewById<View>(R.id.btnRetry) != null }
        // shows looks for a visible TextView with exactly this text anywhere in the window.
        assertTrue(screen.shows(screen.getString(R.string.dni_not_able_to_scan_title)))
        screen.findViewById<View>(R.id.btnRetry).performClick()
        waitUntil { screen.findViewById<View>(R.id.btnScan) != null }
        // A rejected scan sends no photos, so the server still reports the ID as missing.
        assertEquals("missing", api("GET", "v1/profiles/dashboard/", null, p.token).asJsonObject["national_id_state"].asString)
        // the retry's scan screen finds the recognizer gone (a device runs no later step of a screen that
        // finishes in onCreate): the user is told again that the scan cannot be done
        screen.findViewById<View>(R.id.btnScan).performClick()
        // Setting this after the tap is early enough, because the new ScanActivity reads it only
        // when create() runs on the next line.
        System.setProperty("stub.vision.operational", "false")
        // started() takes the intent the tap produced, so the new scan screen is built from what
        // the app sent.
        returnResult(Robolectric.buildActivity(ScanActivity::class.java, started()).create().get(), screen)
        waitUntil { screen.findViewById<View>(R.id.btnRetry) != null }
    }

    @Test
    fun manualPicturesAreRotatedAndSentForReview() {
        // With the recognizer reported as not operational, the scan button leads to
        // IdCameraActivity instead of the scan screen.
        System.setProperty("stub.vision.operational", "false")
        val p = person()
        val screen = openIdValidation(p)
        screen.findViewById<View>(R.id.btnScan).performClick()
        // first use: the camera screen asks twice at once; the system answers the second ask at once (empty:
        // cancelled) and shows its permission screen for the first, where the user allows both
        val camera = Robolectric.buildActivity(IdCameraActivity::class.java, started()).setup()
        // The first intent started after setup is the permission request, which shows the screen
        // asked before the camera could run.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started().action)
        // The screen is paused while the permission screen is on top, and it is resumed only after
        // the grant and the result, as on a device.
        camera.pause()
        grantCamera()
        camera.get().onRequestPermissionsResult(518, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        takeManualPicture(screen, camera.resume().get())
        // A button with this label belongs to the second-picture fragment, so its appearance means
        // the first picture was kept.
        waitUntil { screen.findViewById<TextView>(R.id.btnScan)?.text == screen.getString(R.string.dni_take_second_picture) }
        screen.findViewById<View>(R.id.btnScan).performClick()
        // The default argument takes the next IdCameraActivity the app starts; permissions are
        // already granted, so no request comes in between.
        takeManualPicture(screen)
        waitUntil { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("pending", api("GET", "v1/profiles/dashboard/", null, p.token).asJsonObject["national_id_state"].asString)
        // each picture opened one rotate screen
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun uploadRefusedForTheDailyLimitShowsTheLimitScreen() {
        val p = person()
        // Two earlier uploads still leave room for today, so the screen opens normally instead of
        // on a limit screen.
        repeat(2) { sendPhotosFromAnotherDevice(p) }
        val screen = openIdValidation(p)
        val scan = openScan(screen, front(p.first, p.last, p.nationalId))
        cameraRuns { scan.text(R.id.title) == scan.getString(R.string.place_your_id_inside_the_frame_with_barcode) }
        // The third upload lands while the scan is running, so the daily limit is reached only
        // when the app's own upload is refused.
        sendPhotosFromAnotherDevice(p)
        card.writeText(BACK)
        cameraRuns { scan.isFinishing }
        returnResult(scan, screen)
        waitUntil { screen.findViewById<TextView>(R.id.lblTitle) != null }
        assertEquals(screen.getString(R.string.youve_reached_max_id_daily_attempts), screen.text(R.id.lblTitle))
        // Unlike a successful upload, the refusal keeps the activity open and shows the limit
        // screen inside it.
        assertFalse(screen.isFinishing)
    }

    // ---- the rules they rest on ----

    @Test
    fun scanIsAcceptedOnlyForTheUsersNameAndNumberAndAtTheThreshold() {
        val user = User("Juan Carlos", "Pérez Gómez", "1023456789")
        // a matching ID with its photo: front and back give 100 points
        assertTrue(scanned(user, front("Juan Carlos", "Pérez Gómez", "1023456789"), face = true, threshold = 75f))
        // another number or another name: the front is never taken
        assertFalse(scanned(user, front("Juan Carlos", "Pérez Gómez", "1098765432"), face = true, threshold = 75f))
        assertFalse(scanned(user, front("Ana Lucía", "Rojas Díaz", "1023456789"), face = true, threshold = 75f))
        // no colour photo on the card (a photocopy): 60 points, below the default threshold, enough at 60
        assertFalse(scanned(user, front("Juan Carlos", "Pérez Gómez", "1023456789"), face = false, threshold = 75f))
        assertTrue(scanned(user, front("Juan Carlos", "Pérez Gómez", "1023456789"), face = false, threshold = 60f))
        // the back held with its issue-date word in the frame's top left corner is not taken
        assertFalse(scanned(user, front("Juan Carlos", "Pérez Gómez", "1023456789"), face = true, threshold = 75f,
            back = "EXPEDICION\n10-ABR-2008 BOGOTA D.C."))
    }

    @Test
    fun counterAddsEachCheckOnce() {
        val c = Counter()
        // The second addTextDni adds nothing, so the DNI text, the name text and the photocopy
        // check together make 75 points.
        c.addTextDni(); c.addTextDni(); c.addTextName(); c.addPhotocopy()
        assertEquals(75, c.getPoints())
        // After the two type calls the percentage reads 100 and getType holds the later type, 0.
        c.addType(2); c.addType(0)
        assertEquals(100f, c.getPercentage(), 0f)
        assertEquals(0, c.getType())
        // addBarcodeBirthDate takes eight digits in year, month, day order, and getBirthDate
        // returns them separated by dashes.
        c.addBarcodeBirthDate("19900315")
        assertEquals("1990-03-15", c.getBirthDate())
        // reset clears the points, the birth date and the added-type flag together.
        c.reset()
        assertNull(c.getBirthDate())
        assertEquals(0, c.getPoints())
        assertFalse(c.hasAddedType())
    }

    @Test
    fun validatorMatchesNumbersNamesAndDates() {
        // The last line holds only the first group of the number, so a partial number must not be
        // taken for the whole one.
        val text = listOf("REPUBLICA DE COLOMBIA", "NUMERO 1.023.456.789", "PEREZ GOMEZ", "JUAN CARLOS", "1.023")
        assertTrue(DniValidator.getDniVisionResult(text, "1023456789"))
        assertFalse(DniValidator.getDniVisionResult(text, "1023456780"))
        assertFalse(DniValidator.getDniVisionResult(listOf("1.023"), "1023"))
        // Digits are grouped by three from the right, so 10234567 becomes 10.234.567; seven digits
        // get no dotted form.
        assertEquals("10.234.567", DniValidator.getDottedDni("10234567"))
        assertEquals("", DniValidator.getDottedDni("1234567"))
        assertTrue(DniValidator.getNameVisionResult(text, "JUAN CARLOS"))
        assertTrue(DniValidator.getSurnameVisionResult(text, "PEREZ GOMEZ"))
        assertFalse(DniValidator.getNameVisionResult(text, "MARIA JOSE"))
        // The month text 0CT, written with a zero, still matches the stored October date, while a
        // different month does not.
        assertTrue(DniValidator.getBirthDateTextResult("1990-10-05", listOf("NACIMIENTO 05-0CT-1990")))
        assertFalse(DniValidator.getBirthDateTextResult("1990-10-05", listOf("05-NOV-1990")))

        val user = User("José", "Pérez", "1023456789")
        // The barcode's fields sit between @ signs. Here the barcode matches surname, name and
        // number, and the text lines give the name and the dotted number.
        val front = DniValidator.dniType1Validation("X@PEREZ@JOSE@Y@1023456789", listOf("PEREZ\nJOSE", "1.023.456.789"), user)
        assertEquals(DniValidator.Validations(barcodeName = true, barcodeDni = true, textName = true, textDni = true), front)
        assertTrue(DniValidator.dniType1Validation("X@PEREZ@JOSE", emptyList(), user).nothingIsValid())
        // a seven-digit number is found only where it is written
        assertFalse(DniValidator.dniType1Validation("X@PEREZ@JOSE@Y@1234567", listOf("REPUBLICA DE COLOMBIA"), User("José", "Pérez", "1234567")).textDni)
        // On this type-2 back only the number matches, because both the barcode and the text lines
        // carry another person's names.
        val back = DniValidator.dniType2BackValidator("A@1.023.456.789@B@C@GARCIA@LUIS@D", listOf("GARCIA LUIS"), user)
        assertTrue(back.barcodeDni)
        assertFalse(back.barcodeName)
        assertFalse(back.textName)
    }

    @Test
    fun barcodeParserReadsTheFieldsOfBothCardTypes() {
        // Name fields are built 23 characters wide and padded with NUL characters, and the parser
        // returns them without the padding.
        fun field(s: String) = s.padEnd(23, '\u0000')
        // In this citizen-card string, the ten-digit field 0001234567 comes back from getIdNumber
        // as 01234567.
        val cdc = CDCBarcodeParser("0123456789PubDSK_1".padEnd(48, '0') + "0001234567" +
            field("PEREZ") + field("GOMEZ") + field("JUAN") + field("CARLOS") + "0M" + "19900315" + "5".repeat(20))
        assertEquals("01234567", cdc.getIdNumber())
        assertEquals("PEREZ", cdc.getFirstSurname())
        assertEquals("GOMEZ", cdc.getSecondSurname())
        assertEquals("JUAN", cdc.getFirstName())
        assertEquals("CARLOS", cdc.getSecondName())
        assertEquals("19900315", cdc.getBirthDate())

        // A string without PubDSK_1 is read by the other layout: 000000000012345678 comes back as
        // 12345678, and the birth date is taken from the final eight characters built here.
        val ce = CDCBarcodeParser("X".repeat(34) + "000000000012345678" + "Y".repeat(140) + "19850704")
        assertEquals("12345678", ce.getIdNumber())
        assertEquals("19850704", ce.getBirthDate())
        // A string far shorter than either layout makes the constructor fail instead of returning
        // empty fields.
        assertTrue(runCatching { CDCBarcodeParser("PubDSK_1") }.isFailure)
    }

    // ---- the user and the way to the ID screen ----

    private class Person(val email: String, val password: String, val first: String, val last: String,
                         val nationalId: String, val id: Int, val token: String)

    /**
     * One client serves all api calls in a test, and it talks to the server directly rather than
     * through the app.
     */
    private val http = OkHttpClient()
    private lateinit var validations: ValidationsActivity

    private fun api(method: String, path: String, body: Any? = null, token: String? = null): JsonElement {
        val request = Request.Builder().url(BuildConfig.BASE_URL_API + path)
            .method(method, body?.let { Gson().toJson(it).toRequestBody("application/json".toMediaType()) })
        // The server expects the token behind a JWT prefix, the same header form used for every
        // authorized call here.
        token?.let { request.header("Authorization", "JWT $it") }
        http.newCall(request.build()).execute().use { r ->
            val text = r.body!!.string()
            assertTrue("$method $path: ${r.code} $text", r.isSuccessful)
            // Some successful responses have a blank body, which is read as an empty JSON object
            // so callers can still parse it.
            return JsonParser.parseString(text.ifBlank { "{}" })
        }
    }

    /** An account made earlier (e.g. on another device): personal data, email, phone and address done, ID missing. */
    private fun person(first: String = "Juan Carlos", last: String = "Pérez Gómez"): Person {
        // Eight clock digits, zero-padded, make every account unique; the national ID 10 plus n
        // and the phone 31 plus n both come out ten digits long.
        val n = (System.nanoTime() / 1000 % 100_000_000).toString().padStart(8, '0')
        val email = "cedula$n@example.com"
        val password = "Cedula.Segura$n"
        val token = api("POST", "v1/auth/signup/", mapOf("email" to email, "password1" to password, "password2" to password))
            .asJsonObject["token"].asString
        val user = api("PATCH", "v1/profiles/users/", mapOf("first_name" to first, "last_name" to last,
            "national_id" to "10$n", "income" to 2, "bank" to 1), token).asJsonObject
        val mail = api("GET", "v1/email-addresses/email-addresses/", null, token).asJsonObject["results"].asJsonArray[0].asJsonObject
        // ReplacementServer.lastCode returns the pin the server sent to that address, so
        // confirming needs no inbox.
        api("PATCH", "v1/email-addresses/email-addresses/${mail["id"].asInt}/confirm/", mapOf("pin" to ReplacementServer.lastCode(email)), token)
        val phone = "31$n"
        val added = api("POST", "v1/phone-numbers/phone-numbers/", mapOf("number" to phone), token).asJsonObject
        api("PATCH", "v1/phone-numbers/phone-numbers/${added["id"].asInt}/confirm/", mapOf("pin" to ReplacementServer.lastCode(phone)), token)
        api("POST", "v1/cities/address/", mapOf("region" to 11, "city" to 1101, "direction" to "Calle 10 # 5-20"), token)
        return Person(email, password, first, last, "10$n", user["id"].asInt, token)
    }

    /** Photos sent from another device, encrypted as the app sends them; unreadable, so the review rejects them. */
    private fun sendPhotosFromAnotherDevice(p: Person) {
        val unreadable = "data:image/jpg;base64,AAAA"
        val json = Gson().toJson(mapOf("images" to mapOf("image_1" to unreadable, "image_2" to unreadable), "state" to 1))
        // The encryption key is the token followed by the account id, which is why Person keeps
        // both.
        api("POST", "v1/profiles/photos/", mapOf("data" to Utils.encryptAES(json, p.token + p.id)), p.token)
    }

    /**
     * From the launcher: the user logs in and reaches the dashboard, then opens the app's "validate your ID" link
     * (e.g. from an e-mail); the dashboard sends it to the validations, which open the ID screen.
     */
    private fun openIdValidation(p: Person): IdValidationActivity {
        start(SplashActivity::class.java, launcherIntent())
        next(HomeActivity::class.java).findViewById<View>(R.id.btnPositive).performClick()
        val login = next(LoginActivity::class.java)
        login.findViewById<MoniTextInput>(R.id.txtEmail).setText(p.email)
        login.findViewById<MoniTextInput>(R.id.txtPass).setText(p.password)
        login.findViewById<View>(R.id.btnLogin).performClick()
        // Logging in passes through the score screen to the dashboard, so the link opens with a
        // live session.
        next(ScoreActivity::class.java)
        next(MainNavigationActivity::class.java)

        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://nornevan.com.co/validate-id")).setPackage(app.packageName)
        // Resolving the link checks that the manifest routes it to SplashActivity. The class is
        // then set explicitly, because start builds the activity directly instead of resolving it.
        val opens = app.packageManager.resolveActivity(link, 0)!!.activityInfo.name
        assertEquals(SplashActivity::class.java.name, opens)
        start(SplashActivity::class.java, link.setClassName(app, opens))
        // With a session present, the splash passes through score and dashboard again before the
        // validations screen opens the ID screen.
        next(ScoreActivity::class.java)
        next(MainNavigationActivity::class.java)
        // validations is kept so the scan test can later hand it the ID screen's result.
        validations = next(ValidationsActivity::class.java)
        val screen = next(IdValidationActivity::class.java)
        val viewModel = screen.getViewModel<IdValidationViewModel>()
        // Both the user fetch and the limit check must finish, so a test starts from the settled
        // screen, whether that is home or a limit screen.
        waitUntil { viewModel.userIsFetched.value != null && viewModel.limitState.value?.isLoading == false }
        return screen
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.shows(text: String) =
        window.decorView.descendants().any { it is TextView && it.isShown && it.text.toString() == text }

    /** The finished screen's result reaches the screen that started it, as the system hands it over. */
    private fun returnResult(finished: Activity, caller: Activity) {
        // Only a finishing screen has a result to hand over.
        assertTrue(finished.isFinishing)
        // receiveResult finds the pending request by the finished screen's intent, so that must be
        // the intent it was started with.
        shadowOf(caller).receiveResult(finished.intent, shadowOf(finished).resultCode, shadowOf(finished).resultIntent)
        // Idling runs the work posted by onActivityResult before the caller is checked.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The next screen the app starts, for a test that drives its steps as a device does. */
    private fun started(): Intent {
        var intent: Intent? = null
        // Unlike next, this only takes the intent, so the test builds the activity itself and
        // chooses which lifecycle steps run.
        waitUntil { intent = shadowOf(app).nextStartedActivity; intent != null }
        return intent!!
    }

    /**
     * Both permissions the camera screen asks for are granted at once.
     */
    private fun grantCamera() =
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    // ---- the scan path: the vision stand-in's camera sees the lines of [card] ----

    /** The front of a citizen ID card as printed (upper case, no accents). */
    private fun front(first: String, last: String, number: String) = listOf(
        "REPUBLICA DE COLOMBIA", "IDENTIFICACION PERSONAL", "CEDULA DE CIUDADANIA",
        "NUMERO " + number.reversed().chunked(3).joinToString(".").reversed(),
        last.printed(), "APELLIDOS", first.printed(), "NOMBRES", "FIRMA"
    ).joinToString("\n")

    /**
     * NFD splits each accented letter into a base letter and a combining mark, and \p{M} removes
     * the marks, so María becomes MARIA.
     */
    private fun String.printed() = Normalizer.normalize(uppercase(), Normalizer.Form.NFD).replace(Regex("\\p{M}"), "")

    private fun openScan(screen: IdValidationActivity, text: String, face: Boolean = true): ScanActivity {
        // The card text and the face setting are in place before the tap, so the scan screen's
        // first frames already see them.
        card.writeText(text)
        System.setProperty("stub.vision.text", card.path)
        System.setProperty("stub.vision.face", face.toString())
        grantCamera()
        screen.findViewById<View>(R.id.btnScan).performClick()
        return next(ScanActivity::class.java)
    }

    /** Lets the camera hand its frames (one each half second) until [done]. */
    private fun cameraRuns(seconds: Int = 10, done: () -> Boolean) {
        // Each step moves the main looper's clock on by half a second, so the default ten seconds
        // means 20 steps.
        repeat(seconds * 2) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            if (done()) return
        }
        fail("Not done after $seconds s of camera")
    }

    /** The presenter's verdict on a card held before the camera, front then back. */
    private fun scanned(user: User, frontText: String, face: Boolean, threshold: Float, back: String = BACK): Boolean {
        var validated = false
        var turned = false
        lateinit var presenter: ScanDniPresenter
        val view = object : ScanDniView {
            override fun dniHasBeenValidated() { validated = true }
            override fun showAnotherOneToast() { turned = true }
        }
        val remoteConfig = object : RemoteConfigStorage {
            override fun getMinPercentageForValid() = threshold
        }
        // A new Counter for each call keeps one card's points out of the next.
        presenter = ScanDniPresenter(view, user, Counter(), remoteConfig, FaceDetector.Builder(app).build())
        val recognizer = presenter.getTextRecognizer(app, object : CustomTextTrackerInterface {
            override fun onTextDetection(detectedItems: SparseArray<TextBlock>) = presenter.onTextDetection(detectedItems)
        })
        card.writeText(frontText)
        System.setProperty("stub.vision.text", card.path)
        System.setProperty("stub.vision.face", face.toString())
        // Up to six front frames are fed, stopping once the presenter asks for the back; if it
        // never asks, the front was rejected.
        repeat(6) { if (!turned) recognizer.receiveFrame(Frame.Builder().setBitmap(StandInScene.render(640, 480)).build()) }
        if (!turned) return false
        card.writeText(back)
        // Up to three back frames are fed, stopping as soon as the ID is validated.
        repeat(3) { if (!validated) recognizer.receiveFrame(Frame.Builder().setBitmap(StandInScene.render(640, 480)).build()) }
        return validated
    }

    // ---- the manual path: the camera device is the host's (stubs/host/CameraDevice) ----

    private fun takeManualPicture(screen: IdValidationActivity, camera: IdCameraActivity = next(IdCameraActivity::class.java)) {
        val view = camera.findViewById<CameraView>(R.id.camera)
        // The tap waits until the camera has opened and set a picture size.
        waitUntil { view.pictureSize != null }
        camera.findViewById<View>(R.id.btnCamera).performClick()
        val rotate = next(IdRotateImageActivity::class.java)
        assertNotNull(rotate.findViewById<ImageView>(R.id.imgPhoto).drawable)
        rotate.findViewById<View>(R.id.btnRotate).performClick()
        // One second lets the first turn's animation finish, so the view reads the full 90
        // degrees.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(90f, rotate.findViewById<View>(R.id.imgPhoto).rotation, 0f)
        // two quick taps more, confirmed while the picture still turns: three quarter turns
        repeat(2) { rotate.findViewById<View>(R.id.btnRotate).performClick() }
        rotate.findViewById<View>(R.id.btnConfirm).performClick()
        // The result carries 270 degrees even though the view is still turning, so the degrees
        // follow the taps, not the view's current rotation.
        assertEquals(270f, shadowOf(rotate).resultIntent.getFloatExtra(IdRotateImageActivity.EXTRA_DEGREES, 0f), 0f)
        // Results travel back in the reverse order of opening, first from rotate to camera, then
        // from camera to the ID screen.
        returnResult(rotate, camera)
        returnResult(camera, screen)
    }

    /**
     * Lists the view itself first and then its children's descendants, depth first.
     */
    private fun View.descendants(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).descendants() } } ?: emptyList())

    /**
     * BACK serves the scan jobs and is also the default back side in scanned.
     */
    companion object {
        /** The back of a citizen ID card, its issue-date word held away from the frame's edges. */
        val BACK = listOf("FECHA DE NACIMIENTO", "15-MAR-1990", "BOGOTA D.C.", "(CUNDINAMARCA)", "LUGAR DE NACIMIENTO",
            "1.72", "ESTATURA", "10-ABR-2008 BOGOTA D.C.", " ".repeat(20) + "EXPEDICION", "O+", "G.S. RH", "M", "SEXO",
            "INDICE DERECHO", "REGISTRADOR NACIONAL").joinToString("\n")
    }
}
