/*
 * Region with id and name, whose toString returns only the name for display.
 */
package co.com.nornevan.model.address

data class Region(
    val id: Int,
    val name: String,
) {
    override fun toString(): String {
        return name
    }
}
