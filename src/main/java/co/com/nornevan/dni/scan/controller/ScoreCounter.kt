/*
 * Contract for scoring a document check by check. Each add method records one check, and the
 * matching hasAdded method tells whether it was recorded. getPoints, getPercentage and getType
 * report the results that the presenter compares and packs.
 */
package co.com.nornevan.dni.scan.controller

interface ScoreCounter {

    fun addPhotocopy()

    fun addBarcodeNumber()

    fun addBarcodeName()
    fun addTextDni()

    /**
     * The presenter passes 0 for CDC and 2 for CE.
     */
    fun addType(type: Int)

    fun addTextName()

    fun reset()

    fun hasAddedPhotocopy(): Boolean
    fun hasAddedBarcodeNumber(): Boolean

    fun hasAddedBarcodeName(): Boolean

    fun hasAddedTextName(): Boolean

    fun hasAddedTextDni(): Boolean

    fun hasAddedType(): Boolean

    fun getType(): Int?

    fun getPercentage(): Float

    fun getPoints(): Int

    fun getBirthDate(): String?
    fun hasAddedBarcodeBirthDate(): Boolean
    fun hasAddedTextBirthDate(): Boolean
    fun addBarcodeBirthDate(birthDate: String)
    fun addTextBirthDate()

}
