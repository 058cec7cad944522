/*
 * Wraps a fixed set of Android runtime permission names, given at construction, and answers
 * questions about all of them together. Checks of the current grant state use ContextCompat. The
 * request passes the same array to ActivityCompat. wereGranted then judges the grant results the
 * system returns for that request code.
 */
package co.com.nornevan.feature.permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

class MultiplePermission(
    vararg codes: String
) {
    private val manifestCodes = codes
    fun areGranted(context: Context): Boolean {
        for (code in manifestCodes) {
            val granted = ContextCompat.checkSelfPermission(context, code)
            if (granted != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * Checks only the entry equal to mandatoryPermissionCode, so it returns true when that code is
     * not among the held names.
     */
    fun areGranted(context: Context, mandatoryPermissionCode: String): Boolean {
        for (manifestCode in manifestCodes) {
            if (manifestCode == mandatoryPermissionCode) {
                val granted = ContextCompat.checkSelfPermission(context, manifestCode)
                if (granted != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        }
        return true
    }

    fun forceRequestItselfFor(activity: Activity, requestCode: Int) {
        ActivityCompat.requestPermissions(activity, manifestCodes, requestCode)
    }

    /**
     * An empty grantResults array yields true, because the loop finds nothing to reject.
     */
    fun wereGranted(grantResults: IntArray): Boolean {
        for (result in grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    fun shouldShowRequestPermissionRationale(fragment: Fragment): Boolean {
        for (code in manifestCodes) {
            val shouldShow =
                fragment.shouldShowRequestPermissionRationale(code)
            if (shouldShow) {
                return true
            }
        }
        return false
    }
}
