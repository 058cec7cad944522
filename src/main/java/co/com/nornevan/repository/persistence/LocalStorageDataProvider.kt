/*
 * Declares a suspending write of bytes to a new file, which may return null.
 */
package co.com.nornevan.repository.persistence

import java.io.File

interface LocalStorageDataProvider {

    suspend fun writeFile(prefix: String, suffix: String, bytes: ByteArray): File?
}
