/*
 * Holds one profile entry that the profile adapter shows as a row.
 */
package co.com.nornevan.profile

data class ProfileItem(
    val id: Int,
    val value: String = "",
    val description: String? = null,
    val primary: Boolean = false,
    val confirmed: Boolean = false
)
