/*
 * Holds amount bounds, rate strings and an options map whose outer keys act as amounts, and
 * converts between seek bar progress and those keys by iteration position.
 */
package co.com.nornevan.model.loan

data class LoanOptions(
    val min: Int,
    val max: Int,
    val tna: String,
    val tea: String,
    val tnm: String,
    val tnaUsury: String,
    val accreditationDate: String,
    val availableInstallments: List<Int> = listOf(),
    val options: Map<Int, Map<Int, LoanInstallmentOption>> = emptyMap(),
    val membershipExpiryDate: String?
) {
    /**
     * Gives -1 for a null amount or one that is not a key.
     */
    fun getProgressFromAmount(amount: Int?): Int {
        return options.keys.indexOf(amount)
    }

    fun getAmountFromProgress(maxSeekBarAmount: Int, progress: Int): Int {
        if (progress == maxSeekBarAmount) {
            return max
        }

        val items = options.keys.iterator()
        var index = 0

        while (items.hasNext()) {
            val item = items.next()

            if (index == progress) {
                return item
            }

            index++
        }

        // Progress beyond the last key falls back to the first key; an empty map throws here.
        return options.entries.first().key
    }
}
