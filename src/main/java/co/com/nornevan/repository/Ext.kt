/*
 * Formats a float as a dollar amount with '.' for grouping and ',' for decimals. Two decimals are
 * forced only when the value has a fractional part.
 */
package co.com.nornevan.repository

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import kotlin.math.roundToInt

/**
 * A null receiver is formatted as zero, giving "$0".
 */
fun Float?.formatMoneyWithComma(): String {
    return "$" + formatWithComma(this ?: 0F)
}

/**
 * Plain form for whole amounts, e.g. 1000 gives "$1.000".
 */
fun formatMoneyWithComma(amount: Int): String = amount.toFloat().formatMoneyWithComma()

private fun formatWithComma(number: Float): String {
    return getDecimalFormat(number).format(number)
}

/**
 * For example, 12.5 differs from its rounded value 13.0, so the second pattern applies and gives
 * "12,50".
 */
private fun getDecimalFormat(number: Float): DecimalFormat {
    val symbols: DecimalFormatSymbols = DecimalFormatSymbols()
    symbols.decimalSeparator = ','
    symbols.groupingSeparator = '.'

    // Whole amounts are shown without forced decimals
    return DecimalFormat(if (number == number.roundToInt().toFloat()) "###,##0.##" else "###,##0.00", symbols)
}
