// Stand-in for the device's camera (the host's part, registered for every run in robolectric.properties):
// Robolectric's camera takes no picture. The picture this one takes is what the Play services vision
// stand-in's camera sees (StandInScene); the back camera and its video profiles are listed by connect().
package stubs.host

import android.graphics.Bitmap
import android.hardware.Camera
import android.media.CamcorderProfile
import com.google.android.gms.vision.StandInScene
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCamcorderProfile
import org.robolectric.shadows.ShadowCamera
import java.io.ByteArrayOutputStream

@Implements(Camera::class)
class CameraDevice : ShadowCamera() {
    @RealObject
    private lateinit var device: Camera

    /** The camera device: the picture it takes is the card the vision stand-in's camera sees. */
    @Implementation
    protected fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?,
                              postview: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
        shutter?.onShutter()
        val picture = ByteArrayOutputStream()
        StandInScene.render(1280, 960).compress(Bitmap.CompressFormat.JPEG, 90, picture)
        jpeg?.onPictureTaken(picture.toByteArray(), device)
    }

    companion object {
        /** The back camera and its video profiles, as a device lists them (Robolectric forgets them after each run). */
        fun connect() {
            addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
            for (quality in listOf(CamcorderProfile.QUALITY_LOW, CamcorderProfile.QUALITY_HIGH, CamcorderProfile.QUALITY_480P)) {
                ShadowCamcorderProfile.addProfile(0, quality, ShadowCamcorderProfile.createProfile(
                    0, quality, 2, 2, 2_000_000, 30, 640, 480, 3, 96_000, 44_100, 1))
            }
        }
    }
}
