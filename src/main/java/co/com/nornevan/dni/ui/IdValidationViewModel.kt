/*
 * A ViewModel that loads the signed-in user's name and national id when it is created, uploads two
 * identity-document photos, and checks the daily and weekly DNI limits. Each operation first sets
 * its LiveData to a loading DataState, then runs in viewModelScope and sets success, or error when
 * a RepositoryException is caught. Each photo is turned from a URI string into a bitmap on the IO
 * dispatcher, and its file is then deleted. The bitmap is compressed to JPEG and base64-encoded on
 * the Default dispatcher, then sent with the data-URI prefix. For the manual flow,
 * saveManualPicture must be called twice before sendManualPhotos.
 */
package co.com.nornevan.dni.ui

import android.content.ContentResolver
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.com.nornevan.dni.scan.model.User
import co.com.nornevan.dni.scan.model.ValidatedItems
import co.com.nornevan.feature.model.DataState
import co.com.nornevan.model.identification.DniLimit
import co.com.nornevan.model.identification.IdentificationType
import co.com.nornevan.model.identification.IdentificationValidationDetail
import co.com.nornevan.repository.exception.FieldException
import co.com.nornevan.repository.exception.RepositoryException
import co.com.nornevan.repository.identification.IdentificationDataProvider
import co.com.nornevan.repository.profile.ProfileDataProvider
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class IdValidationViewModel(
    private val profileRepo: ProfileDataProvider,
    private val repo: IdentificationDataProvider
) : ViewModel() {
    /**
     * Slots for the manual flow, filled in order by saveManualPicture and read by
     * sendManualPhotos; nothing here clears them.
     */
    private var firstManualPicture: String? = null
    private var secondManualPicture: String? = null

    private val _photosState = MutableLiveData<DataState>()
    val photosState: LiveData<DataState> = _photosState

    private val _userIsFetched = MutableLiveData<User>()
    val userIsFetched: LiveData<User> = _userIsFetched

    private val _userState = MutableLiveData<DataState>()
    val userState: LiveData<DataState> = _userState

    private val _limitState = MutableLiveData<DataState>()
    val limitState: LiveData<DataState> = _limitState

    /**
     * Mutated in place by checkDniLimit rather than replaced; both flags start false, so a read
     * before any successful check reports no limit exceeded.
     */
    val dniLimit = DniLimit(false, false)

    init {
        // Set synchronously, before the coroutine starts, so observers see loading before success
        // or error.
        _userState.value = DataState(
            isLoading = true
        )
        viewModelScope.launch {
            try {
                val user = profileRepo.getUserData()!!
                // Only firstName, lastName and nationalId are kept from the profile.
                _userIsFetched.value = User(user.firstName, user.lastName, user.nationalId)
                _userState.value = DataState(
                    isSuccess = true
                )
            } catch (e: RepositoryException) {
                _userState.value = DataState(
                    isError = true
                )
            }
        }
    }

    fun sendPhotos(
        img1Uri: String,
        img2Uri: String,
        contentResolver: ContentResolver,
        validatedItems: ValidatedItems? = null
    ) {
        // Loading is posted before launching, so the UI can react before any image work begins.
        _photosState.value = DataState(
            isLoading = true
        )
        viewModelScope.launch {
            try {
                // With scan results, the full validation detail is sent; without them, as in
                // sendManualPhotos, only the two images are sent.
                if (validatedItems != null) {
                    repo.sendPhotos(
                        IdentificationValidationDetail(
                            points = validatedItems.points,
                            type = IdentificationType.getFromValue(validatedItems.dniType),
                            images = listOf(
                                getFormattedBitmapString(Uri.parse(img1Uri), contentResolver),
                                getFormattedBitmapString(Uri.parse(img2Uri), contentResolver)
                            ),
                            barcodeNumber = validatedItems.barcodeDni,
                            barcodeName = validatedItems.barcodeName,
                            textNumber = validatedItems.textDni,
                            textName = validatedItems.textName,
                            numberValid = validatedItems.textDni,
                            nameValid = validatedItems.textName,
                            typeIsValid = validatedItems.dniType != null,
                            isPhotocopy = validatedItems.photoCopy,
                            validationPercent = validatedItems.percentage,
                            barcodeBirthDate = validatedItems.barcodeBirthDate,
                            textBirthDate = validatedItems.textBirthDate,
                            birthDate = validatedItems.birthDate
                        )
                    )
                } else {
                    repo.sendPhotos(
                        IdentificationValidationDetail(
                            images = listOf(
                                getFormattedBitmapString(Uri.parse(img1Uri), contentResolver),
                                getFormattedBitmapString(Uri.parse(img2Uri), contentResolver)
                            )
                        )
                    )
                }
                _photosState.value = DataState(
                    isSuccess = true
                )
            } catch (e: RepositoryException) {
                // A FieldException also carries the field it concerns, so the UI can point at it;
                // other repository errors give a plain error.
                val err = if (e is FieldException) {
                    DataState(
                        isError = true,
                        field = e.field
                    )
                } else {
                    DataState(
                        isError = true,
                    )
                }
                _photosState.value = err
            }
        }
    }

    fun sendManualPhotos(
        contentResolver: ContentResolver,
    ) {
        // Both slots must be filled, or the non-null assertions throw; callers can check
        // bothPicturesTaken first.
        sendPhotos(
            img1Uri = firstManualPicture!!,
            img2Uri = secondManualPicture!!,
            contentResolver = contentResolver
        )
    }

    fun saveManualPicture(uri: String) {
        // The first call fills the first slot and the second call fills the second; any later
        // calls are ignored while both are set.
        if (firstManualPicture == null) {
            firstManualPicture = uri
        } else if (secondManualPicture == null) {
            secondManualPicture = uri
        }
    }

    fun bothPicturesTaken(): Boolean {
        return firstManualPicture != null && secondManualPicture != null
    }

    fun firstPictureTaken(): Boolean {
        return firstManualPicture != null
    }

    fun secondPictureTaken(): Boolean {
        return secondManualPicture != null
    }

    private suspend fun getFormattedBitmapString(uri: Uri?, contentResolver: ContentResolver): String {
        // A null uri yields an empty string, with no data-URI prefix.
        if (uri == null) return ""
        // Example: an encoded body of "QUJD\n" becomes "data:image/jpg;base64,QUJD".
        return "data:image/jpg;base64," + getCameraImageFromUriAsBase64(uri, contentResolver).replace("\n", "")
    }

    private suspend fun getCameraImageFromUriAsBase64(selectedImageUri: Uri, contentResolver: ContentResolver): String {
        val selectedBitmap = getBitmapFromUri(selectedImageUri, contentResolver)
        return getBase64EncodedBitmap(selectedBitmap)
    }

    private suspend fun getBase64EncodedBitmap(bitmap: Bitmap?): String = withContext(Dispatchers.Default) {
        if (bitmap != null) {
            val baos = ByteArrayOutputStream()
            // JPEG at quality 80 trades image size against the upload payload.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos)
            val imageBytes: ByteArray = baos.toByteArray()
            // Base64.DEFAULT wraps output into lines, so the newlines are stripped to keep one
            // continuous string.
            val base64String = Base64.encodeToString(imageBytes, Base64.DEFAULT)
            base64String.replace("\n", "")
        } else ""
    }

    private suspend fun getBitmapFromUri(selectedImageUri: Uri, contentResolver: ContentResolver): Bitmap {
        val result = getBitmapFromContentUri(selectedImageUri, contentResolver)
        // The image must be decoded before its file is deleted; reversing these steps would read a
        // missing file.
        deleteImage(selectedImageUri)
        return result
    }

    private suspend fun deleteImage(selectedImageUri: Uri) {
        withContext(Dispatchers.IO) {
            // Deletion only touches a file at the URI's path that exists; any exception is
            // swallowed, so a failed delete never stops the upload.
            runCatching {
                selectedImageUri.path?.let {
                    val file = File(it)
                    if (file.exists()) {
                        file.delete()
                    }
                }
            }
        }
    }

    private suspend fun getBitmapFromContentUri(uri: Uri, contentResolver: ContentResolver): Bitmap {
        return withContext(Dispatchers.IO) {
            // getBitmap reads the whole stream, so it runs on the IO dispatcher, off the main
            // thread.
            MediaStore.Images.Media.getBitmap(
                contentResolver,
                uri
            )
        }
    }

    fun checkDniLimit() {
        _limitState.value = DataState(
            isLoading = true
        )
        viewModelScope.launch {
            try {
                // Both flags are copied into the shared dniLimit before success is posted, so
                // observers reading dniLimit on success see the new values.
                val limit = repo.checkDniLimit()
                dniLimit.exceedsDailyLimit = limit.exceedsDailyLimit
                dniLimit.exceedsWeeklyLimit = limit.exceedsWeeklyLimit
                _limitState.value = DataState(
                    isSuccess = true
                )
            } catch (e: RepositoryException) {
                _limitState.value = DataState(
                    isError = true,
                )
            }
        }
    }

}
