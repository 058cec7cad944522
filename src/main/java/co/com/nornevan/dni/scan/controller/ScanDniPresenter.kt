/*
 * Runs a two-step scan of a document from camera frames. The recognizer callback stores each frame
 * in tempBitmap, and onTextDetection then judges the text found in that frame. For the front side,
 * it works out the document kind from keywords, runs the face-saturation test and matches the
 * number and names against the user. When these checks hold, it keeps the frame as firstBitmap and
 * asks the view for the reverse. Later frames go to validate, which rejects a repeated front,
 * checks the back by kind, adds the type points and reports success once the counter's percentage
 * reaches the remote minimum. isCanTakePicture lets one frame be judged at a time, and
 * getValidatedIntent packs both pictures and the counter's results.
 */
package co.com.nornevan.dni.scan.controller

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.util.SparseArray
import co.com.nornevan.dni.scan.bitmap.BitmapDetectedAction
import co.com.nornevan.dni.scan.bitmap.BitmapTextRecognizer
import co.com.nornevan.dni.scan.model.User
import co.com.nornevan.dni.scan.model.ValidatedItems
import co.com.nornevan.dni.scan.text.CustomTextTrackerInterface
import co.com.nornevan.dni.scan.text.TextTrackerFactory
import co.com.nornevan.dni.scan.util.Utils
import co.com.nornevan.dni.scan.validator.DniValidator
import co.com.nornevan.repository.remoteconfig.RemoteConfigStorage
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.MultiDetector
import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.face.FaceDetector
import com.google.android.gms.vision.text.TextBlock
import com.google.android.gms.vision.text.TextRecognizer
import java.util.Locale

/**
 * Validates both sides of a Colombian identity document (cédula de ciudadanía or
 * cédula de extranjería) from camera frames, adding the points of each passed check
 * to the [ScoreCounter].
 */
class ScanDniPresenter(
        private val view: ScanDniView,
        private val user: User,
        private val counter: ScoreCounter,
        private val remoteConfigStorage: RemoteConfigStorage,
        private val faceRecognizer: FaceDetector
) {

    /**
     * The accepted front side, null until saveBitmapAndAskForReverse runs; once it is non-null,
     * onTextDetection treats every later frame as the back side.
     */
    private var firstBitmap: Bitmap? = null
    /**
     * The frame being judged, set by the recognizer callback; null means no frame is waiting, and
     * onTextDetection then ignores the text.
     */
    private var tempBitmap: Bitmap? = null
    /**
     * Set when the front is saved; validate only checks a back side while this is true.
     */
    var isAnotherOneToastHasBeenShown = false
    /**
     * Gate that lets only one frame be judged at a time: closed when judging starts and opened
     * again by clearTempBitmap.
     */
    private var isCanTakePicture = true
    /**
     * The last frame dropped by clearTempBitmap, so getValidatedIntent still has a back picture
     * after tempBitmap has been cleared.
     */
    private var fallbackBitmap: Bitmap? = null
    /**
     * Counts passing face-saturation tests across all frames; nothing shown resets it, and
     * passesPhotocopyTest compares it for equality.
     */
    private var numberOfPassedSatTests = 0

    /**
     * Document kind read from the front: true for the CDC keywords, false for the CE keywords,
     * null when neither matched; the same value is reused to judge the back.
     */
    private var cdc: Boolean? = null

    /**
     * Caps the photocopy test on the front at 4 frames, so the front can still be saved without
     * the photocopy points.
     */
    private var photocopyAttempts = 0

    /**
     * True only after a front has been saved and the counter holds some points.
     */
    fun hasPoints(): Boolean {
        return counter.getPoints() > 0 && firstBitmap != null
    }

    /**
     * Receives the text detected in the current frame and validates the front side
     * of the document or, once the front has been saved, the back side.
     *
     * @param detectedItems
     */
    fun onTextDetection(detectedItems: SparseArray<TextBlock>) {
        if (isCanTakePicture && tempBitmap != null) {
            val isScanningFirstPicture = firstBitmap == null
            if (!isScanningFirstPicture) {
                // Once a front is saved, each judged frame is treated as a candidate back side.
                validate(isScanningFirstPicture, detectedItems, cdc)
            } else {
                // Closed before any check so a newer frame cannot take the place of this one; each
                // rejecting path reopens the gate through clearTempBitmap.
                disallowPictureTaking()
                cdc = isCDC(detectedItems)
                // A frame with neither set of keywords is dropped before any points are tried.
                if(cdc == null) {
                    clearTempBitmap()
                    return
                }
                // The face test runs only until photocopy points are added or 4 frames have been
                // tried.
                if (!counter.hasAddedPhotocopy() && photocopyAttempts < 4) {
                    photocopyAttempts++
                    runPhotocopyTest(tempBitmap)
                    if (passesPhotocopyTest()) {
                        counter.addPhotocopy()
                    }
                }
                // The save condition below reads the counter's hasAdded flags, not this frame's
                // own results.
                validateText(detectedItems, user)
                // Example: after 4 attempts with no photocopy points, a frame where the number and
                // the name are both matched is still saved as the front.
                if ((counter.hasAddedPhotocopy() || photocopyAttempts >= 4)
                    && counter.hasAddedTextDni()
                    && counter.hasAddedTextName()
                    && cdc != null
                ) {
                    saveBitmapAndAskForReverse()
                } else {
                    clearTempBitmap()
                }
            }
        }
    }

    /**
     * CDC keywords are tested first, so a frame that matches both sets counts as CDC.
     */
    private fun isCDC(detectedItems: SparseArray<TextBlock>): Boolean? {
        return when {
            checkForCDCFirstSide(detectedItems) -> true
            checkForCEFirstSide(detectedItems) -> false
            else -> null
        }
    }

    /**
     * Method that calls the comparators of number, name and surname
     * for the observed [TextBlock] items,
     * If the recognition is successful they can add the points defined according to the ScoreCounter
     *
     * @param items detected items
     */
    private fun validateText(items: SparseArray<TextBlock>, user: User) {
        val itemsArray = DniValidator.getItemsArray(items)
        // Adds the number points when the user's dni is found among the text items.
        if (DniValidator.getDniVisionResult(itemsArray, user.dni)) counter.addTextDni()

        // Name points need both the first name and the surname to match.
        if (DniValidator.getNameVisionResult(itemsArray, user.firstName)
            && DniValidator.getSurnameVisionResult(itemsArray, user.lastName)
        ) counter.addTextName()
    }

    /**
     * Used on back-side frames to catch a front shown again, judged by the kind found on the
     * front.
     */
    private fun isFirstSide(detectedItems: SparseArray<TextBlock>, cdc: Boolean) = when {
        cdc -> checkForCDCFirstSide(detectedItems)
        else -> checkForCEFirstSide(detectedItems)
    }

    // DNI
    private fun checkForCDCFirstSide(detectedItems: SparseArray<TextBlock>): Boolean {
        // matches is recomputed over the flags gathered so far, so any two of the three words make
        // it true, even when they sit in different blocks.
        var matches = false
        var hasColombia = false
        var hasCiudadania = false
        var hasFirma = false
        for (i in 0 until detectedItems.size()) {
            val item = detectedItems.valueAt(i)

            if (item.value.isMatch("COLOMBIA")) {
                hasColombia = true
            }
            if (item.value.isMatch("CIUDADANIA")) {
                hasCiudadania = true
            }
            if (item.value.isMatch("FIRMA")) {
                hasFirma = true
            }

            // Example: one block reading "REPUBLICA DE COLOMBIA" and another reading "FIRMA" set
            // hasColombia and hasFirma, which is enough.
            matches = (hasColombia && hasCiudadania) || (hasColombia && hasFirma) || (hasFirma && hasCiudadania)
        }
        return matches
    }
    // Cédula Extranjería
    private fun checkForCEFirstSide(detectedItems: SparseArray<TextBlock>): Boolean {
        // Both words must appear, in the same block or in different ones.
        var hasDeColombia = false
        var hasResidente = false
        for (i in 0 until detectedItems.size()) {
            val item = detectedItems.valueAt(i)

            if (item.value.isMatch("DE COLOMBIA")) {
                hasDeColombia = true
            }
            if (item.value.isMatch("RESIDENTE")) {
                hasResidente = true
            }
        }

        return hasDeColombia && hasResidente
    }

    /**
     * Validates the back side of the document once the front side has been saved,
     * and reports the document as validated when the score is high enough.
     *
     * @param detectedItems
     */
    private fun validate(isScanningFirstPicture: Boolean, detectedItems: SparseArray<TextBlock>, isCDC: Boolean?) {
        // After a successful validation this gate stays closed, so no further frames are judged.
        disallowPictureTaking()
        if(isCDC == null) {
            clearTempBitmap()
            return
        }
        // The face is searched for in the saved front, and the crop is taken from it as well.
        runPhotocopyTest(firstBitmap)
        // The saved front can still earn the photocopy points during back-side scanning, because
        // the test runs again on every back frame.
        if (passesPhotocopyTest()) {
            counter.addPhotocopy()
        }
        if (!isScanningFirstPicture && isAnotherOneToastHasBeenShown && firstBitmap != null && tempBitmap != null) {
            // A frame that still shows the front is dropped, so a front cannot be accepted as the
            // back.
            if (isFirstSide(detectedItems, isCDC)) {
                clearTempBitmap()
                return
            }

            val isValidSecondSide = validateSecondSide(detectedItems, isCDC)
            if(isValidSecondSide) {
                // Type code 0 is passed for CDC and 2 for CE.
                counter.addType(if (isCDC) 0 else 2)
                // Below the remote minimum the frame is dropped and scanning goes on, so more
                // points can still be added.
                if (counter.getPercentage() >= remoteConfigStorage.getMinPercentageForValid()) {
                    view.dniHasBeenValidated()
                } else {
                    clearTempBitmap()
                }
            } else {
                clearTempBitmap()
            }
        } else if (firstBitmap == null) {
            clearTempBitmap()
        }
    }

    private fun validateSecondSide(detectedItems: SparseArray<TextBlock>, isCDC: Boolean): Boolean {
        return when {
             isCDC -> validateCDCSecondSide(detectedItems)
             else -> validateCESecondSide(detectedItems)
        }
    }

    /**
     * A CE back needs "MIGRACION" plus the first word of the first name or the last name; for
     * example, firstName "Ana Maria" is checked as "ANA".
     */
    private fun validateCESecondSide(detectedItems: SparseArray<TextBlock>): Boolean {
        var hasMigracion = false
        var matchesFirstName = false
        var matchesLastName = false

        for (i in 0 until detectedItems.size()) {
            val item = detectedItems.valueAt(i)

            if (item.value.isMatch("MIGRACION")) {
                hasMigracion = true
            }
            // Only the first word is used, upper-cased so that it can match the upper-cased text
            // compared in isMatch.
            if (item.value.isMatch(user.firstName.split(" ")[0].uppercase(Locale.getDefault()))) {
                matchesFirstName = true
            }
            if (item.value.isMatch(user.lastName.split(" ")[0].uppercase(Locale.getDefault()))) {
                matchesLastName = true
            }
        }
        return (hasMigracion && (matchesFirstName || matchesLastName))
    }

    private fun validateCDCSecondSide(detectedItems: SparseArray<TextBlock>): Boolean {
        // A CDC back needs an "EXPEDICION" block whose box sits well inside the frame, with
        // margins measured in multiples of the box's own size.
        var expedicionOnBottom = false
        for (i in 0 until detectedItems.size()) {
            val item = detectedItems.valueAt(i)
            if (item.value.isMatch("EXPEDICION")) {
                val boundingBox = item.boundingBox
                // The box coordinates refer to this frame; onTextDetection checked that tempBitmap
                // was non-null before calling validate.
                val photoWidth = tempBitmap!!.width
                val photoHeight = tempBitmap!!.height
                val distanceFromLeft = boundingBox.left
                val distanceFromRight = photoWidth - boundingBox.right
                val distanceFromTop = boundingBox.top
                val distanceFromBottom = photoHeight - boundingBox.bottom
                // Distances are measured from each edge of the frame. Example: a 1000x600 frame
                // with a box at left 300, right 400, top 300, bottom 330 gives 300>=200, 600>=150,
                // 300>=150 and 270>=150, so the box counts as placed.
                val isAtLeastDoubleBoundingBoxAwayFromLeft = distanceFromLeft >= boundingBox.width() * 2
                val isAtLeastOneAndHalfBoundingBoxAwayFromRight = distanceFromRight >= boundingBox.width() * 1.5
                val isAtLeastFiveBoundingBoxesAwayFromTop = distanceFromTop >= boundingBox.height() * 5
                val isAtLeastFiveBoundingBoxesAwayFromBottom = distanceFromBottom >= boundingBox.height() * 5
                expedicionOnBottom = isAtLeastDoubleBoundingBoxAwayFromLeft && isAtLeastOneAndHalfBoundingBoxAwayFromRight && isAtLeastFiveBoundingBoxesAwayFromTop && isAtLeastFiveBoundingBoxesAwayFromBottom
                // The first well-placed match returns at once; a badly placed one does not stop
                // the search.
                if (expedicionOnBottom) return true
            }
        }
        // Reaching this line means no well-placed block was found, so the result is false.
        return expedicionOnBottom
    }

    /**
     * Checks whether the text, upper-cased and with every zero read as the letter O,
     * contains [string].
     */
    private fun String.isMatch(string: String): Boolean {
        // Reading every zero as O lets "C0LOMBIA" still match "COLOMBIA"; the test is a substring
        // test, so "COLOMBIA" also matches inside "DE COLOMBIA".
        return this.replace("0","O").uppercase(Locale.getDefault()).contains(string)
    }

    private fun validateTextBirthDate(detectedItems: SparseArray<TextBlock>) {
        if (!counter.hasAddedBarcodeBirthDate()) {
            return
        }
        if (potentialCEBirthDate.isBlank()) {
            val itemsArray = DniValidator.getItemsArray(detectedItems)
            counter.getBirthDate()?.let {
                if (DniValidator.getBirthDateTextResult(it, itemsArray)) counter.addTextBirthDate()
            }
        } else {
            if (counter.getBirthDate() == potentialCEBirthDate.replace('/', '-')) {
                counter.hasAddedTextBirthDate()
            }
        }
    }

    /**
     * Lets the next detected frame be taken as a picture.
     */
    private fun allowPictureTaking() {
        isCanTakePicture = true
    }

    private var potentialCEBirthDate: String = ""

    private fun disallowPictureTaking() {
        isCanTakePicture = false
    }

    /**
     * Looks for a face in [sourceBitmap] and counts a passed saturation test when the
     * matching area of [sourceBitmap] has enough saturation peaks.
     */
    private fun runPhotocopyTest(sourceBitmap: Bitmap?) {
        val frame = Frame.Builder()
                .setBitmap(sourceBitmap)
                .build()
        // detect returns a SparseArray of faces.
        val detectedFaces = faceRecognizer.detect(frame)
        // This looks up key 0, not position 0; when there is no face under that key the result is
        // null and the test is skipped.
        val detectedFace = detectedFaces[0]
        if (detectedFace != null) {
            // The face coordinates found in sourceBitmap are cropped from it, as far as the face
            // lies inside it; a face wholly outside gives no crop.
            val faceCrop = sourceBitmap?.let {
                // The box is built from the face position and size, and toInt truncates each
                // fractional coordinate toward zero.
                val box = Rect(
                    detectedFace.position.x.toInt(),
                    detectedFace.position.y.toInt(),
                    detectedFace.position.x.toInt() + detectedFace.width.toInt(),
                    detectedFace.position.y.toInt() + detectedFace.height.toInt(),
                )
                // intersect clips the box to the bitmap and returns false when they do not
                // overlap; for example, x=-20 and width 100 on a 500-wide bitmap gives left 0 and
                // right 80.
                if (box.intersect(0, 0, it.width, it.height))
                    Bitmap.createBitmap(it, box.left, box.top, box.width(), box.height())
                else null
            }
            // The crop is null when the face lies outside the bitmap or sourceBitmap is null.
            if (Utils.hasEnoughSaturationPeaks(faceCrop)) {
                increaseNumberOfPassedSatTests()
            }
        }
    }


    /**
     * Keeps the current frame as fallback, drops it and lets the next picture be taken.
     */
    private fun clearTempBitmap() {
        // Keeping the frame here means getValidatedIntent has a picture even when no frame is
        // waiting.
        fallbackBitmap = tempBitmap
        tempBitmap = null
        allowPictureTaking()
    }

    private fun increaseNumberOfPassedSatTests() {
        numberOfPassedSatTests++
    }

    /**
     * This is an equality test with REQUIRED_PASSED_SAT_TESTS, not "at least".
     */
    private fun passesPhotocopyTest() = numberOfPassedSatTests == REQUIRED_PASSED_SAT_TESTS

    private fun saveBitmapAndAskForReverse() {
        // clearTempBitmap then also copies the front into fallbackBitmap and opens the gate for
        // back-side frames.
        firstBitmap = tempBitmap
        isAnotherOneToastHasBeenShown = true
        clearTempBitmap()
        view.showAnotherOneToast()
    }

    fun getTextRecognizer(applicationContext: Context, textTrackerInterface: CustomTextTrackerInterface): BitmapTextRecognizer {
        // The MultiProcessor gives each detected text block its own tracker, built by the factory.
        val textRecognizer = BitmapTextRecognizer(TextRecognizer.Builder(applicationContext).build())
        textRecognizer.setProcessor(MultiProcessor.Builder(TextTrackerFactory(textTrackerInterface)).build())
        textRecognizer.setBitmapDetectedAction(object : BitmapDetectedAction {
            override fun onBitmapDetected(bitmap: Bitmap?) {
                // Each recognised bitmap becomes the frame that onTextDetection judges; a null one (a
                // frame that failed to decode) is skipped there.
                tempBitmap = bitmap
            }
        })
        return textRecognizer
    }

    fun setUpCameraSource(detector: MultiDetector, applicationContext: Context): CameraSource {
        // Uses the back camera with autofocus, feeding frames to the given detector.
        return CameraSource.Builder(applicationContext, detector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setAutoFocusEnabled(true)
                .build()
    }

    fun getValidatedIntent(context: Context): Intent {
        // The back picture comes from the current frame or else the last dropped frame, and the
        // front from firstBitmap; a front must already have been saved.
        return Intent()
            .putExtra(DATA_PHOTO_DNI, Utils.getUri((tempBitmap ?: fallbackBitmap)!!, context).toString())
            .putExtra(DATA_PHOTO_DNI_2, Utils.getUri(firstBitmap!!, context).toString())
            .putExtra(DATA_VALIDATED_ITEMS, ValidatedItems(
                counter.hasAddedPhotocopy(),
                counter.hasAddedBarcodeName(),
                counter.hasAddedBarcodeNumber(),
                counter.hasAddedTextDni(),
                counter.hasAddedTextName(),
                dniType = if(counter.hasAddedType()) counter.getType() else null,
                percentage = counter.getPercentage(),
                points = counter.getPoints(),
                type = counter.getType(),
                textBirthDate = counter.hasAddedTextBirthDate(),
                barcodeBirthDate = counter.hasAddedBarcodeBirthDate(),
                birthDate = counter.getBirthDate(),
            ))
    }

    companion object {
        /**
         * With this value, the photocopy points depend on exactly one passing saturation test.
         */
        private const val REQUIRED_PASSED_SAT_TESTS = 1
        /**
         * Extra keys under which getValidatedIntent stores both picture URIs and the
         * ValidatedItems.
         */
        const val DATA_PHOTO_DNI: String = "data_photo_dni"
        const val DATA_PHOTO_DNI_2: String = "data_photo_dni_2"
        const val DATA_VALIDATED_ITEMS: String = "data_validated_items"
    }

}
