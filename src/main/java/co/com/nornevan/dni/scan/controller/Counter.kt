/*
 * Keeps a running score for one ID scan as separate pieces of evidence are recognized. Each add
 * method adds its own constant to currentScore only on its first call, then sets its matching
 * flag, so repeated calls do not inflate the score. addType and addBarcodeBirthDate also store a
 * value that later calls overwrite. The hasAdded getters, getPoints and getPercentage read this
 * shared state, and reset returns every field to its initial value before a new scan.
 */
package co.com.nornevan.dni.scan.controller

class Counter : ScoreCounter {

    private var currentScore: Float = 0f

    private var hasAddedType: Boolean = false

    private var hasAddedPhotocopy: Boolean = false

    private var hasAddedBarcodeName: Boolean = false

    private var hasAddedBarcodeNumber: Boolean = false

    private var hasAddedBarcodeBirthDate: Boolean = false

    private var hasAddedTextName: Boolean = false

    private var hasAddedTextDni: Boolean = false

    private var hasAddedTextBirthDate: Boolean = false

    private var type: Int? = null

    /**
     * Expected as eight digits, so 19900512 becomes 1990-05-12; with fewer than eight characters,
     * substring in getBirthDate throws.
     */
    private var barcodeBirthDate: String? = null

    // Turns the barcode's yyyyMMdd date into yyyy-MM-dd
    override fun getBirthDate(): String? =
        this.barcodeBirthDate?.run {
            "${substring(0,4)}-${substring(4,6)}-${substring(6,8)}"
        }

    /**
     * Truncates toward zero, so a score of 7.5 reports 7.
     */
    override fun getPoints(): Int =
        currentScore.toInt()

    /**
     * Scales the total against DNI_TOTAL_POINTS: a score equal to that constant gives 100, and
     * half of it gives 50.
     */
    override fun getPercentage(): Float =
        (currentScore / DNI_TOTAL_POINTS) * 100f

    /**
     * Points are counted only once, but type is replaced on every call, so getType returns the
     * latest value.
     */
    override fun addType(type: Int) {
        if (!hasAddedType)
            currentScore += DNI_TYPE
        hasAddedType = true
        this.type = type
    }

    override fun addPhotocopy() {
        if (!hasAddedPhotocopy)
            currentScore += DNI_PHOTOCOPY
        hasAddedPhotocopy = true
    }

    override fun addBarcodeName() {
        if (!hasAddedBarcodeName)
            currentScore += DNI_BARCODE_NAME
        hasAddedBarcodeName = true
    }

    override fun addBarcodeNumber() {
        if (!hasAddedBarcodeNumber)
            currentScore += DNI_BARCODE_NUMBER
        hasAddedBarcodeNumber = true
    }

    override fun addBarcodeBirthDate(birthDate: String) {
        if (!hasAddedBarcodeBirthDate)
            currentScore += DNI_BARCODE_BIRTHDATE
        hasAddedBarcodeBirthDate = true
        this.barcodeBirthDate = birthDate
    }

    override fun addTextName() {
        if (!hasAddedTextName)
            currentScore += DNI_TEXT_NAME
        hasAddedTextName = true
    }

    override fun addTextDni() {
        if (!hasAddedTextDni)
            currentScore += DNI_TEXT_NUMBER
        hasAddedTextDni = true
    }

    override fun addTextBirthDate() {
        if (!hasAddedTextBirthDate)
            currentScore += DNI_TEXT_BIRTHDATE
        hasAddedTextBirthDate = true
    }

    override fun reset() {
        currentScore = 0f

        hasAddedType = false
        hasAddedPhotocopy = false

        hasAddedBarcodeName = false
        hasAddedBarcodeNumber = false
        hasAddedBarcodeBirthDate = false

        hasAddedTextName = false
        hasAddedTextDni = false
        hasAddedTextBirthDate = false
        type = null
        barcodeBirthDate = null
    }

    override fun hasAddedType() = hasAddedType

    override fun getType() = type

    override fun hasAddedBarcodeName() = hasAddedBarcodeName

    override fun hasAddedBarcodeNumber() = hasAddedBarcodeNumber

    override fun hasAddedPhotocopy() = hasAddedPhotocopy

    override fun hasAddedTextDni() = hasAddedTextDni

    override fun hasAddedTextName() = hasAddedTextName

    override fun hasAddedBarcodeBirthDate() = hasAddedBarcodeBirthDate

    override fun hasAddedTextBirthDate() = hasAddedTextBirthDate
}
