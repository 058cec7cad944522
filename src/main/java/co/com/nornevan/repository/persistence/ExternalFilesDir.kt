/*
 * Holds an optional directory File inside one wrapper object.
 */
package co.com.nornevan.repository.persistence

import java.io.File

class ExternalFilesDir(val externalFilesDir: File?)
