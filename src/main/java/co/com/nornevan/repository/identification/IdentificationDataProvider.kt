/*
 * Declares two suspending identification operations: sending a validation detail to get back a
 * Photo, and reading the DniLimit flags.
 */
package co.com.nornevan.repository.identification

import co.com.nornevan.model.identification.DniLimit
import co.com.nornevan.model.identification.IdentificationValidationDetail
import co.com.nornevan.model.identification.Photo

interface IdentificationDataProvider {

    suspend fun sendPhotos(detail: IdentificationValidationDetail): Photo

    suspend fun checkDniLimit(): DniLimit

}
