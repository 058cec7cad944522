/*
 * Email address record; primary and confirmed both default to false.
 */
package co.com.nornevan.model.profile

data class EmailAddress(
    val id: Int,
    val email: String,
    val primary: Boolean = false,
    val confirmed: Boolean = false
)
