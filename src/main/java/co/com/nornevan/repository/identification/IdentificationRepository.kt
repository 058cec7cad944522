/*
 * Implements the identification provider over the profile network service. sendPhotos maps a local
 * validation detail into the network payload, derives a state from the validation percent, and
 * turns the state in the reply into a Photo. checkDniLimit copies the two limit flags from the
 * network reply. Network failures in sendPhotos are reported to Crashlytics and rethrown as
 * repository exceptions.
 */
package co.com.nornevan.repository.identification

import co.com.nornevan.model.identification.DniLimit
import co.com.nornevan.model.identification.IdentificationValidationDetail
import co.com.nornevan.model.identification.Photo
import co.com.nornevan.model.identification.PhotoState
import co.com.nornevan.network.APPROVED
import co.com.nornevan.network.ON_REVISION
import co.com.nornevan.network.REJECTED
import co.com.nornevan.network.service.exceptions.NetworkException
import co.com.nornevan.network.service.profile.ProfileNetworkProvider
import co.com.nornevan.network.service.profile.model.IdImages
import co.com.nornevan.network.service.profile.model.IdValidationPayload
import co.com.nornevan.repository.exception.FieldException
import co.com.nornevan.repository.exception.ForbiddenException
import co.com.nornevan.repository.exception.UnknownException
import co.com.nornevan.repository.remoteconfig.RemoteConfigStorage

import com.google.firebase.crashlytics.FirebaseCrashlytics

class IdentificationRepository(
    private val profileNetworkProvider: ProfileNetworkProvider,
    private val remoteConfigStorage: RemoteConfigStorage
) : IdentificationDataProvider {

    override suspend fun sendPhotos(detail: IdentificationValidationDetail): Photo {
        return try {
            // The percent is rounded to one decimal with the default locale, which may write a
            // comma, so commas become dots before parsing; e.g. 87.46 gives "87,5" or "87.5", then
            // 87.5. The detail must hold at least two images, and the state uses the unrounded
            // percent.
            val photoState = profileNetworkProvider.sendPhotos(
                IdValidationPayload(
                    points = detail.points,
                    idd_type_valid = detail.typeIsValid,
                    validation_percent = String.format("%.1f", detail.validationPercent)
                        .replace(",", ".").toFloat(),
                    is_photocopy = detail.isPhotocopy,
                    fullname_valid = detail.nameValid,
                    doc_number_valid = detail.numberValid,
                    fullname_text_check = detail.textName,
                    doc_number_text_check = detail.textNumber,
                    fullname_barcode_check = detail.barcodeName,
                    doc_number_barcode_check = detail.barcodeNumber,
                    photo_type = detail.type.value,
                    images = IdImages(image_1 = detail.images[0], image_2 = detail.images[1]),
                    state = getState(detail.validationPercent),
                    user_birthdate_value = detail.birthDate,
                    user_birthdate_barcode_check = detail.barcodeBirthDate,
                    user_birthdate_text_check = detail.textBirthDate
                )
            ).state

            // A missing state in the reply is treated as 0 before the lookup.
            Photo(PhotoState.getFromValue(photoState ?: 0))
        } catch (e: NetworkException) {
            // Every network failure is printed and sent to Crashlytics before being mapped; other
            // exception types are not caught and reach the caller unchanged.
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            // Bad request is checked before forbidden; the error's key/value pair is passed to
            // FieldException in that order.
            if (e.isBadRequest()) {
                val field = e.getErrorAsKeyValue()
                throw FieldException(field.first, field.second)
            }
            if (e.isForbidden()) {
                throw ForbiddenException()
            }
            // Any network error that is neither bad request nor forbidden ends here.
            throw UnknownException()
        }
    }

    /**
     * Unlike sendPhotos, nothing is caught here, so network exceptions reach the caller as thrown;
     * only the daily and weekly flags are copied.
     */
    override suspend fun checkDniLimit(): DniLimit {
        val dniLimitRequest = profileNetworkProvider.checkLimit()
        return DniLimit(
            exceedsDailyLimit = dniLimitRequest.exceedsDailyLimit,
            exceedsWeeklyLimit = dniLimitRequest.exceedsWeeklyLimit
        )

    }

    /**
     * Exactly 100 gives APPROVED, 50 up to below 100 gives ON_REVISION (e.g. 99.9), and anything
     * lower gives REJECTED. A value above 100 also lands in ON_REVISION, and NaN fails both
     * comparisons, so it is REJECTED.
     */
    private fun getState(validationPercent: Float): Int {
        return when {
            validationPercent == 100f -> APPROVED
            validationPercent >= 50f -> ON_REVISION
            else -> REJECTED
        }
    }
}
