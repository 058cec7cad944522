// Stand-in for the device's preview surfaces (the host's part, registered for every run in
// robolectric.properties): Robolectric never creates a SurfaceView's surface. As on a device, once the view
// is attached and laid out, its holder's callbacks hear that the surface was created, and of its size.
package stubs.host

import android.graphics.PixelFormat
import android.view.SurfaceView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowSurfaceView

@Implements(SurfaceView::class)
class PreviewSurface : ShadowSurfaceView() {
    @RealObject
    private lateinit var view: SurfaceView

    @Implementation
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        view.post {
            fakeSurfaceHolder.callbacks.toList().forEach {
                it.surfaceCreated(fakeSurfaceHolder)
                it.surfaceChanged(fakeSurfaceHolder, PixelFormat.RGBA_8888, view.width, view.height)
            }
        }
    }
}
