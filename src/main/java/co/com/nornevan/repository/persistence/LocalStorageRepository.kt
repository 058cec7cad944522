/*
 * Writes a byte array into a temporary file named from a prefix and suffix, with MoniFileUtils
 * obtaining the file from the wrapped directory. All the work runs on the IO dispatcher.
 */
package co.com.nornevan.repository.persistence

import co.com.nornevan.repository.persistence.MoniFileUtils.getTempFile
import co.com.nornevan.repository.persistence.MoniFileUtils.writeToFile
import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LocalStorageRepository constructor(
    private val externalFilesDir: ExternalFilesDir
) : LocalStorageDataProvider {

    override suspend fun writeFile(prefix: String, suffix: String, bytes: ByteArray): File? =
        withContext(Dispatchers.IO) {
            val tempFile = getTempFile(prefix, suffix, externalFilesDir)
            // When no temp file is obtained, nothing is written and the caller gets null.
            if (tempFile != null) {
                writeToFile(bytes, tempFile)
                tempFile
            } else {
                null
            }
        }
}
