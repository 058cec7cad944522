/*
 * Income option with an optional id, whose toString returns its description.
 */
package co.com.nornevan.model.bank

data class Income(
    val id: Int?,
    val description: String
) {
    override fun toString(): String {
        return description
    }
}
