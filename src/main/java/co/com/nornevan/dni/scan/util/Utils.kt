/*
 * Saves bitmaps as JPEG files at quality 80 and checks whether a bitmap has strongly saturated
 * pixels. getUri writes to a new timestamped file in the app's external pictures directory and
 * returns its file Uri, while saveWithUri writes to the path of a Uri it is given.
 * hasEnoughSaturationPeaks converts each pixel to HSV and stops early once enough saturated pixels
 * are found.
 */
package co.com.nornevan.dni.scan.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

object Utils {
    fun getUri(bitmap: Bitmap, context: Context): Uri {
        // Starts as an empty Uri, which is what the caller gets back when writing the file throws
        // IOException.
        var uri = Uri.Builder().build()
        try {
            uri = saveBitmap(bitmap, context)
        } catch (ioException: IOException) {
            ioException.printStackTrace()
        }

        return uri
    }

    fun saveWithUri(bitmap: Bitmap, uri: Uri): Uri {
        return saveBitmap(bitmap, uri)
    }

    @Throws(IOException::class)
    private fun saveBitmap(bitmap: Bitmap, context: Context): Uri {
        val imagePath = getFile(context)
        val fos = FileOutputStream(imagePath)
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos)
        fos.flush()
        fos.close()
        return Uri.fromFile(imagePath)
    }

    private fun saveBitmap(bitmap: Bitmap, uri: Uri): Uri {
        // Only the Uri's path is used, so the Uri must point at a local file; the same Uri object
        // is returned.
        val path = uri.path
        val fos = FileOutputStream(path)
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos)
        fos.flush()
        fos.close()
        return uri
    }

    private fun getFile(context: Context): File {
        // runCatching with getOrThrow rethrows any failure, so an IOException from file creation
        // reaches the catch in getUri.
        return runCatching {
            //Create an image file name
            val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
            val imageFileName = "JPEG_id_$timeStamp"
            val storageDir: File? =
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            // createTempFile inserts a generated string between prefix and suffix, so two saves in
            // the same second get distinct names; a null storageDir makes it fall back to the
            // default temp directory.
            File.createTempFile(
                imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */
            )
        }.getOrThrow()
    }

    fun hasEnoughSaturationPeaks(bitmap: Bitmap?): Boolean {
        if (bitmap == null) return false

        val width: Int = bitmap.width
        val height: Int = bitmap.height
        val size = width * height
        val pixels = IntArray(size)

        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)

        var saturationCounter = 0

        for (i in 0 until size) {
            val hsv = FloatArray(3)
            Color.colorToHSV(pixels[i], hsv)

            // Counts pixels whose saturation lies in [0.6, 1.0)
            if (hsv[1] >= 0.6f && hsv[1] < 1.0f) {
                saturationCounter++
            }

            // Returns as soon as three saturated pixels are seen, or when every pixel is
            // saturated; e.g. a 1x2 bitmap with both pixels saturated returns true through the
            // size check, and an empty bitmap returns false.
            if (saturationCounter >= 3 || saturationCounter == size) {
                return true
            }
        }
        return false
    }
}
