package co.com.nornevan.feature

import android.os.Build
import android.text.Html
import android.text.Spanned
import android.text.SpannedString
import android.view.View

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.math.roundToInt

/**
 * Always two decimals, with comma as decimal and dot as grouping separator: 1234.5f gives
 * "1.234,50". A null value is shown as zero: "0,00".
 */
fun Float?.formatWithCommaAndDecimals(): String {
    val otherSymbols = DecimalFormatSymbols()
    otherSymbols.decimalSeparator = ','
    otherSymbols.groupingSeparator = '.'

    return DecimalFormat("###,##0.00", otherSymbols).format(this ?: 0f)
}

/**
 * Goes through the float's string form, so whole values drop decimals: 12.0f gives "12%", 12.5f
 * gives "12,50%". A null value is shown as zero: "0%".
 */
fun Float?.formatPercentageWithComma(): String {
    return "${(this ?: 0f).toString().formatWithComma()}%"
}
fun Float?.formatPercentageWithCommaAndDecimals(): String {
    return "${this.formatWithCommaAndDecimals()}%"
}

fun Float?.formatMoneyWithCommaAndDecimals(): String {
    return "$${this.formatWithCommaAndDecimals()}"
}

fun Float?.formatMoneyWithComma(): String {
    // A null value is shown as zero: "$0".
    return "$${formatWithComma(this ?: 0f)}"
}

fun String.formatWithComma(): String {
    return formatWithComma(this.toFloat())
}

fun String.capitalizeWords(): String {
    return this.split(" ").joinToString(" ") { str ->
        str.lowercase().capitalize()
    }
}

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * Takes the date part before any "T" as year-month-day and yields "dd de <month>"; malformed input
 * yields an empty string.
 */
fun String.dateWithMonthName(): String {
    var date = ""
    try {
        val dateWithoutTime = this.split("T")[0]
        val dateSplit = dateWithoutTime.split("-")
        date = "${dateSplit[2]} de ${getMonthName(dateSplit[1])}"
    } catch (_: Exception) {
    }
    return date
}

/**
 * Same parsing as dateWithMonthName, giving dd/MM/yyyy, or an empty string when malformed.
 */
fun String.dateWithBar(): String {
    var date = ""
    try {
        val dateWithoutTime = this.split("T")[0]
        val dateSplit = dateWithoutTime.split("-")
        date = "${dateSplit[2]}/${dateSplit[1]}/${dateSplit[0]}"
    } catch (_: Exception) {
    }
    return date
}

fun dayOfWeek(dateString: String): String {
    val date = SimpleDateFormat("yyyy-MM-dd").parse(dateString)

    // The weekday name comes out in Spanish.
    val dateFormat = SimpleDateFormat("EEEE", Locale("es", "AR"))
    return dateFormat.format(date)
}

fun getMonthName(monthNumber: String): String {
    // Non-numeric input throws NumberFormatException; 1 and any number outside 2–12 give "enero".
    return when (monthNumber.toInt()) {
        2 -> "febrero"
        3 -> "marzo"
        4 -> "abril"
        5 -> "mayo"
        6 -> "junio"
        7 -> "julio"
        8 -> "agosto"
        9 -> "septiembre"
        10 -> "octubre"
        11 -> "noviembre"
        12 -> "diciembre"
        else -> "enero"
    }
}

fun String?.getMonthNameFromDate(): String {
    var monthName = ""
    if (this != null) {
        // The month is the second segment with either separator; input with neither yields an
        // empty string.
        monthName = if (this.contains("-")) {
            getMonthName(this.split("-")[1])
        } else if (this.contains("/")) {
            getMonthName(this.split("/")[1])
        } else ""
    }
    return monthName
}

private fun formatWithComma(number: Float?): String {
    return getDecimalFormat(number).format(number)
}

private fun getDecimalFormat(number: Float?): DecimalFormat {
    val otherSymbols = DecimalFormatSymbols()
    otherSymbols.decimalSeparator = ','
    otherSymbols.groupingSeparator = '.'

    // Whole numbers are shown without decimals
    return if (number == number!!.roundToInt().toFloat()) {
        // With only optional fraction digits, whole values print none: 1500f gives "1.500",
        // 1500.5f gives "1.500,50".
        DecimalFormat("###,##0.##", otherSymbols)
    } else {
        DecimalFormat("###,##0.00", otherSymbols)
    }

}

fun String.toHtml(): Spanned {
    return try {
        // FROM_HTML_MODE_COMPACT needs API 24, so older devices use the single-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(this, Html.FROM_HTML_MODE_COMPACT)
        } else {
            Html.fromHtml(this)
        }
    } catch (ex: Exception) {
        // Any parsing failure falls back to the raw text without styling.
        SpannedString(this)
    }
}

/**
 * Int form of the extension, e.g. 1500.formatMoneyWithComma() gives "$1.500".
 */
fun Int?.formatMoneyWithComma(): String = this?.toFloat().formatMoneyWithComma()

// Plain forms of the extensions above, for callers that pass the receiver as the argument. Where a
// plain form would share the extension's JVM signature, @JvmName keeps them apart (Java calls the
// extension as ExtKt.formatMoneyWithComma(Float)).
fun formatMoneyWithComma(amount: Number?): String = amount?.toFloat().formatMoneyWithComma()

fun formatPercentageWithComma(value: Number?): String = value?.toFloat().formatPercentageWithComma()

@JvmName("capitalizeWordsOf")
fun capitalizeWords(text: String): String = text.capitalizeWords()

@JvmName("goneOf")
fun gone(view: View) = view.gone()

@JvmName("visibleOf")
fun visible(view: View) = view.visible()

@JvmName("dateWithBarOf")
fun dateWithBar(date: String): String = date.dateWithBar()

@JvmName("getMonthNameFromDateOf")
fun getMonthNameFromDate(date: String?): String = date.getMonthNameFromDate()

@JvmName("toHtmlOf")
fun toHtml(text: String): Spanned = text.toHtml()

/**
 * Extension form of [getMonthName], e.g. "07".getMonthName() gives "julio".
 */
@JvmName("getMonthNameOf")
fun String.getMonthName(): String = getMonthName(this)
