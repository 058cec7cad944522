/*
 * Checks a user's name, surname and DNI against the data of an ID card barcode and the text read
 * from the card. Each card-type entry point splits the '@'-separated barcode, picks fields by
 * position, uppercases the user's values and breaks text blocks into single lines. It then calls
 * generalValidation, which strips accents, fuzzy-matches names with a threshold of 70 and looks
 * for the DNI in plain and dotted form. The outcome is four independent flags in Validations, all
 * false when the barcode has too few fields.
 */
package co.com.nornevan.dni.scan.validator

import android.util.SparseArray

import co.com.nornevan.dni.scan.model.User

import com.google.android.gms.vision.text.TextBlock

import java.text.Normalizer
import java.util.Locale

import me.xdrop.fuzzywuzzy.FuzzySearch

object DniValidator {

    fun generalValidation(
        barcodeDni: String,
        userDni: String, barcodeSurname: String, userSurname: String, barcodeName: String,
        userName: String, textItems: List<String>
    ): Validations {
        // NFD splits accented letters into base letter plus combining mark, and the \p{M} regex
        // drops the marks, e.g. MUÑOZ becomes MUNOZ.
        val normalizeStringName = Normalizer.normalize(userName, Normalizer.Form.NFD)
        val userNameWithoutSpecialCharacters = Regex("\\p{M}").replace(normalizeStringName, "")

        val normalizeStringLastName = Normalizer.normalize(userSurname, Normalizer.Form.NFD)
        val userLastNameWithoutSpecialCharacters =
            Regex("\\p{M}").replace(normalizeStringLastName, "")

        val textDni = getDniVisionResult(textItems, userDni)
        // The text DNI check passes if either the plain or the dotted form of the DNI is found. A
        // DNI shorter than eight characters has no dotted form.
        val textDottedDni = getDottedDni(userDni).let { it.isNotEmpty() && getDniVisionResult(textItems, it) }

        val barcodeSurnameResult = getSurnameBarcodeResult(
            barcodeSurname,
            userLastNameWithoutSpecialCharacters
        )
        val textSurnameResult =
            getSurnameVisionResult(textItems, userLastNameWithoutSpecialCharacters)
        val barcodeNameResult =
            getNameBarcodeResult(barcodeName, userNameWithoutSpecialCharacters)
        val textNameResult =
            getNameVisionResult(textItems, userNameWithoutSpecialCharacters)
        // A name matches only when both surname and first name pass, counted separately for
        // barcode and text.
        val barcodeNameResultToReturn = barcodeSurnameResult && barcodeNameResult
        val textNameResultToReturn = textSurnameResult && textNameResult

        val textDniResult = textDni || textDottedDni
        // Dots and leading or trailing whitespace and control characters are removed on both
        // sides, so 12.345.678 equals 12345678.
        val barcodeDniResult = barcodeDni.replace(".", "").trim { it <= ' ' }
            .equals(userDni.replace(".", "").trim { it <= ' ' }, ignoreCase = true)
        return Validations(
            barcodeName = barcodeNameResultToReturn,
            barcodeDni = barcodeDniResult,
            textName = textNameResultToReturn,
            textDni = textDniResult
        )
    }

    fun dniType1Validation(
        barcodeData: String,
        textItems: List<String>,
        user: User
    ): Validations {
        // dropLastWhile removes empty fields left by a trailing '@', so they don't count toward
        // the size check.
        val splitBarcodeData = barcodeData.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (splitBarcodeData.size < 5) return Validations()

        // Type 1 layout: surname at index 1, name at 2, DNI at 4.
        val barcodeSurname = splitBarcodeData[1]
        val barcodeName = splitBarcodeData[2]
        val barcodeDni = splitBarcodeData[4]
        val userSurname = user.lastName.uppercase(Locale.getDefault())
        val userName = user.firstName.uppercase(Locale.getDefault())
        val userDni = user.dni.uppercase(Locale.getDefault())
        val textItemsSplit = getSplitList(textItems)

        return generalValidation(
            barcodeDni, userDni, barcodeSurname, userSurname, barcodeName, userName,
            textItemsSplit
        )
    }

    fun getDniVisionResult(textItems: List<String>, userDni: String): Boolean {
        for (item in textItems) {
            // The length check runs before dots are removed, so any line shorter than eight
            // characters is skipped.
            if (item.length < 8) continue

            val cleanedItem = item.replace(".", "")

            // A substring test, so the DNI may sit inside a longer line such as DNI 12345678.
            if (cleanedItem.contains(userDni)) {
                return true
            }
        }

        return false
    }

    fun getSurnameBarcodeResult(barcodeSurname: String, surnameUser: String): Boolean {
        // tokenSetRatio scores word sets from 0 to 100, ignoring word order and repeats; 70 or
        // more counts as a match.
        val similarityDegree = FuzzySearch.tokenSetRatio(barcodeSurname, surnameUser)
        return similarityDegree >= 70
    }

    fun getSurnameVisionResult(
        textItems: List<String>,
        surnameUser: String
    ): Boolean {
        // Returns true on the first line scoring at least 70; an empty list gives false.
        for (item in textItems) {
            val similarityDegree = FuzzySearch.tokenSetRatio(item, surnameUser)
            if (similarityDegree >= 70) {
                return true
            }
        }
        return false
    }

    fun getNameBarcodeResult(barcodeName: String, nameUser: String): Boolean {
        val similarityDegree = FuzzySearch.tokenSetRatio(barcodeName, nameUser)
        return similarityDegree >= 70
    }

    fun getNameVisionResult(
        textItems: List<String>,
        nameUser: String
    ): Boolean {
        for (item in textItems) {
            val similarityDegree = FuzzySearch.tokenSetRatio(item, nameUser)
            if (similarityDegree >= 70) {
                return true
            }
        }
        return false
    }

    fun dniType2BackValidator(
        barcodeData: String,
        textItems: SparseArray<TextBlock>,
        user: User
    ): Validations {
        return dniType2BackValidator(barcodeData, getItemsArray(textItems), user)
    }

    fun dniType2BackValidator(
        barcodeData: String,
        textItems: List<String>,
        user: User
    ): Validations {
        val splitBarcodeData = barcodeData.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // Type 2 back layout needs seven fields: DNI at index 1, surname at 4, name at 5, each
        // trimmed.
        if (splitBarcodeData.size < 7) return Validations()

        val barcodeSurname = splitBarcodeData[4].trim { it <= ' ' }
        val barcodeName = splitBarcodeData[5].trim { it <= ' ' }
        val barcodeDni = splitBarcodeData[1].trim { it <= ' ' }
        val userSurname = user.lastName.uppercase(Locale.getDefault())
        val userName = user.firstName.uppercase(Locale.getDefault())
        val userDni = user.dni.uppercase(Locale.getDefault())
        val textItemsSplit = getSplitList(textItems)

        return generalValidation(
            barcodeDni, userDni, barcodeSurname, userSurname, barcodeName, userName,
            textItemsSplit
        )
    }

    fun getItemsArray(items: SparseArray<TextBlock>): List<String> {
        val listToReturn: MutableList<String> = mutableListOf()

        // valueAt walks entries by position, so gaps between sparse keys don't matter.
        for (i in 0 until items.size()) {
            val textBlock = items.valueAt(i)
            if (textBlock == null || textBlock.value == null) continue
            listToReturn.add(textBlock.value)
        }

        return listToReturn
    }

    fun getSplitList(items: List<String>): List<String> {
        val itemsToReturn: MutableList<String> = mutableListOf()
        for (item in items) {
            // Each multi-line block becomes one entry per line; only trailing empty lines are
            // dropped, inner empty lines stay.
            if (item.contains("\n")) {
                val splitItems = item.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                itemsToReturn.addAll(listOf(*splitItems))
            } else {
                itemsToReturn.add(item)
            }
        }

        return itemsToReturn
    }

    fun getDottedDni(noDotsDni: String): String {
        val dni = noDotsDni.trim { it <= ' ' }
        var dottedDni = ""

        // Formats the first eight digits as XX.XXX.XXX
        if (dni.length > 7) {
            val prefix = noDotsDni.substring(0, 2)
            val middle = noDotsDni.substring(2, 5)
            val suffix = noDotsDni.substring(5, 8)
            dottedDni = String.format("%s.%s.%s", prefix, middle, suffix)
        }

        return dottedDni
    }

    private fun getMonthNameFrom(monthNumber: String): String {
        // toInt throws NumberFormatException on a non-numeric month; numbers outside 1 to 12 map
        // to an empty string.
        return when (monthNumber.toInt()) {
            1 -> "JAN"
            2 -> "FEB"
            3 -> "MAR"
            4 -> "APR"
            5 -> "MAY"
            6 -> "JUN"
            7 -> "JUL"
            8 -> "AUG"
            9 -> "SET"
            10 -> "OCT"
            11 -> "NOV"
            12 -> "DEC"
            else -> ""
        }
    }

    fun getBirthDateTextResult(birthDate: String, detectedItems: List<String>): Boolean {
        // Expects year-month-day joined by dashes and builds day-MON-year, e.g. 1990-03-07 becomes
        // 07-MAR-1990; fewer than three parts throws.
        val dates = birthDate.split("-")
        val textBirthDate = "${dates[2]}-${getMonthNameFrom(dates[1])}-${dates[0]}"
        // Text recognition may read the letter O of a month name as a zero
        val textBirthDateFalsePositive = textBirthDate.replace('O', '0')
        // Items are joined with ', ' and searched as one string.
        val detectedText = detectedItems.joinToString()
        return detectedText.contains(textBirthDate) || detectedText.contains(
            textBirthDateFalsePositive
        )
    }

    /**
     * Four independent flags; the false defaults are what the validators return when the barcode
     * is too short.
     */
    data class Validations(
        val barcodeName: Boolean = false,
        val barcodeDni: Boolean = false,
        val textName: Boolean = false,
        val textDni: Boolean = false
    ) {
        fun nothingIsValid(): Boolean {
            // True only when all four checks failed.
            return !barcodeName && !barcodeDni && !textName && !textDni
        }
    }
}
