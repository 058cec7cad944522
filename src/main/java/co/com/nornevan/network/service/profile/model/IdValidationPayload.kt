/*
 * Describes the outcome of checking an identity document as a JSON body mapped with Moshi, where
 * each Json annotation sets the key used on the wire.
 */
package co.com.nornevan.network.service.profile.model

import com.squareup.moshi.Json

/**
 * Only images and state have no default, so every constructor call must supply them. The check
 * flags start false, the numbers start at zero, photo_type starts at 3, and the birthdate value
 * starts null. The points property is read from the validation_points key.
 */
data class IdValidationPayload(
    @Json(name = "validation_points") val points: Int = 0,
    @Json(name = "photo_type") val photo_type: Int = 3,
    @Json(name = "images") val images: IdImages,
    @Json(name = "doc_number_barcode_check") val doc_number_barcode_check: Boolean = false,
    @Json(name = "fullname_barcode_check") val fullname_barcode_check: Boolean = false,
    @Json(name = "doc_number_text_check") val doc_number_text_check: Boolean = false,
    @Json(name = "fullname_text_check") val fullname_text_check: Boolean = false,
    @Json(name = "doc_number_valid") val doc_number_valid: Boolean = false,
    @Json(name = "fullname_valid") val fullname_valid: Boolean = false,
    @Json(name = "idd_type_valid") val idd_type_valid: Boolean = false,
    @Json(name = "is_photocopy") val is_photocopy: Boolean = false,
    @Json(name = "validation_percent") val validation_percent: Float = 0.0f,
    @Json(name = "state") val state: Int,
    @Json(name = "user_birthdate_value") val user_birthdate_value: String? = null,
    @Json(name = "user_birthdate_barcode_check") val user_birthdate_barcode_check: Boolean = false,
    @Json(name = "user_birthdate_text_check") val user_birthdate_text_check: Boolean = false
)
