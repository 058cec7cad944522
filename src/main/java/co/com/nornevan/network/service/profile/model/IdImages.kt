/*
 * Carries two images as strings under the JSON keys image_1 and image_2.
 */
package co.com.nornevan.network.service.profile.model

import com.squareup.moshi.Json

data class IdImages(
	@Json(name = "image_1")
	val image_1: String,

	@Json(name = "image_2")
	val image_2: String
)
