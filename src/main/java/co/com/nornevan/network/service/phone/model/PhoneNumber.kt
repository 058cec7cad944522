package co.com.nornevan.network.service.phone.model

import com.squareup.moshi.Json

/**
 * Moshi model of one phone number with its id and its confirmed and primary flags.
 */
data class PhoneNumber(
	@Json(name = "id")
	val id: Int,
	
	@Json(name = "number")
	val number: String,
	
	@Json(name = "confirmed")
	val confirmed: Boolean,
	
	@Json(name = "primary")
	val primary: Boolean
)
