/*
 * Address record holding region and city ids, street text and optional display names.
 */
package co.com.nornevan.model.address

data class Address(
    val id: Int?,
    val region: Int,
    val city: Int,
    val direccion: String,
    val cityName: String?,
    val regionName: String?
)
