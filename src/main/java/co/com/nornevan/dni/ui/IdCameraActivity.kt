/*
 * Captures an ID photo with the back camera, lets IdRotateImageActivity turn it, and returns the
 * rotated image as a URI string. onCreate either sets up the camera right away or first requests
 * permissions, and setUpCamera runs again once they are granted. Each picture is decoded to a
 * bitmap, kept in originalBitmap and passed on by URI to the rotate screen. When that screen
 * answers OK, onActivityResult rotates the kept bitmap by the returned angle, saves it to the
 * returned URI and finishes with that URI under EXTRA_CAMERA_BITMAP.
 */
package co.com.nornevan.dni.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import co.com.nornevan.dni.R
import co.com.nornevan.dni.scan.util.Utils
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.feature.permission.MultiplePermission
import com.otaliastudios.cameraview.BitmapCallback
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Audio
import com.otaliastudios.cameraview.controls.Facing
import kotlinx.android.synthetic.main.activity_id_camera.*

class IdCameraActivity : MoniActivity() {

    companion object {
        const val EXTRA_CAMERA_BITMAP = "extra_camera_bitmap"
        const val ACTIVITY_ROTATE_IMAGE = 100
    }

    // Links the picture callback to onActivityResult. It is not written to the instance state, so
    // if the activity is recreated while the rotate screen is open, the check at the result step
    // drops the answer.
    private var originalBitmap: Bitmap? = null

    private val CAMERA_PERMISSION_REQUEST = 518
    private val WRITE_PERMISSION_REQUEST = 519
    private val photoPermissions = MultiplePermission(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_id_camera)
        verifyPermissionAndCreateCameraSource()
    }

    private fun verifyPermissionAndCreateCameraSource() {
        if (photoPermissions.areGranted(this)) setUpCamera() else requestCameraPermission()
    }

    private fun onCameraButtonClick() {
        camera.takePicture()
    }

    private fun setUpCamera() {
        // The camera opens and closes along with this activity's lifecycle, so no explicit start
        // or stop calls are needed.
        camera.setLifecycleOwner(this)
        camera.audio = Audio.OFF
        camera.facing = Facing.BACK
        camera.addCameraListener(object : CameraListener() {
            override fun onPictureTaken(result: PictureResult) {
                // The bitmap is capped at 1200 in each dimension with its aspect ratio kept, so a
                // 4000x3000 frame becomes 1200x900.
                result.toBitmap(1200, 1200, object : BitmapCallback {
                    override fun onBitmapReady(bitmap: Bitmap?) {
                        // A null bitmap starts nothing, and the user can simply tap again.
                        if (bitmap != null) {
                            originalBitmap = bitmap
                            startActivityForResult(
                                Intent(baseContext, IdRotateImageActivity::class.java)
                                    .putExtra(
                                        IdRotateImageActivity.PHOTO_URI,
                                        Utils.getUri(bitmap, this@IdCameraActivity).toString()
                                    ),
                                ACTIVITY_ROTATE_IMAGE
                            )
                        }
                    }
                })
            }
        })
        // The button is wired only here, so before the permissions are granted, taps on it do
        // nothing.
        btnCamera.setOnClickListener { onCameraButtonClick() }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Both request codes share one grant check, so either answer either sets up the camera or
        // shows the toast. The empty answer of a request overlapping another is ignored.
        if ((requestCode == CAMERA_PERMISSION_REQUEST || requestCode == WRITE_PERMISSION_REQUEST) && grantResults.isNotEmpty()) {
            if (photoPermissions.wereGranted(grantResults)) setUpCamera() else showPermissionToast()
        }
    }

    private fun showPermissionToast() {
        val text = getString(R.string.i_need_permission_to_access_camera_and_storage)
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    private fun requestCameraPermission() {
        // Both calls ask for the same pair of permissions and differ only in their request code.
        photoPermissions.forceRequestItselfFor(this, CAMERA_PERMISSION_REQUEST)
        photoPermissions.forceRequestItselfFor(this, WRITE_PERMISSION_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A RESULT_CANCELED answer from "take new" leaves this screen open so the user can shoot
        // again.
        if (resultCode == Activity.RESULT_OK && requestCode == ACTIVITY_ROTATE_IMAGE && data != null) {
            val sourceBitmap = originalBitmap
            if (sourceBitmap != null) {
                // A missing angle defaults to 0. Angles past 360 are fine, since 450 turns the
                // image the same way as 90.
                originalBitmap = rotateBitmap(sourceBitmap, data.getFloatExtra(IdRotateImageActivity.EXTRA_DEGREES, 0.0f))

                originalBitmap?.let {
                    setResult(
                        Activity.RESULT_OK,
                        Intent().putExtra(
                            EXTRA_CAMERA_BITMAP,
                            Utils.saveWithUri(
                                it,
                                Uri.parse(data.getStringExtra(IdRotateImageActivity.EXTRA_URI))
                            ).toString()
                        )
                    )
                    finish()
                }
            }
        }
    }

    private fun rotateBitmap(source: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        // The whole source rectangle is transformed, so at 90 degrees a 1200x900 bitmap comes out
        // as 900x1200. The true flag filters the pixels while they are resampled.
        return Bitmap.createBitmap(
            source, 0, 0, source.width, source.height,
            matrix, true
        )
    }

}
