/*
 * Phone number record whose confirmed and primary flags have no defaults.
 */
package co.com.nornevan.model.profile

data class PhoneNumber(
        val id: Int,
        val number: String,
        val confirmed: Boolean,
        val primary: Boolean
)
