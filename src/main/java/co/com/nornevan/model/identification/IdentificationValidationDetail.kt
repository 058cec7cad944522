/*
 * Holds the result of checking an identification: a point score, the detected type, images, and
 * match flags for number, name and birth date from barcode and text.
 */
package co.com.nornevan.model.identification

/**
 * Only images has no default, so every construction must pass it.
 */
data class IdentificationValidationDetail(
    val points: Int = 0,
    val type: IdentificationType = IdentificationType.UnknownType(),
    val images: List<String>,
    val barcodeNumber: Boolean = false,
    val barcodeName: Boolean = false,
    val textNumber: Boolean = false,
    val textName: Boolean = false,
    val numberValid: Boolean = false,
    val nameValid: Boolean = false,
    val typeIsValid: Boolean = false,
    val isPhotocopy: Boolean = false,
    val validationPercent: Float = 0f,
    val barcodeBirthDate: Boolean = false,
    val textBirthDate: Boolean = false,
    val birthDate: String? = null
)
