/*
 * Hosts one SurfaceView that shows a CameraSource preview, scaled to cover this view with any
 * excess cropped evenly. start only records a pending request. The camera is started once a
 * request is pending and the surface exists, which can happen in start, in surfaceCreated or at
 * the end of each layout pass. A request made before the surface exists is therefore carried out
 * later. stop halts the source but keeps it, while release frees it and drops the reference.
 */
package co.com.nornevan.dni.scan.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup
import com.google.android.gms.vision.CameraSource
import java.io.IOException

class CameraSourcePreview(
        private val mContext: Context,
        attrs: AttributeSet
) : ViewGroup(mContext, attrs) {
    private val mSurfaceView: SurfaceView = SurfaceView(mContext)
    /**
     * Set by start and cleared after a successful start, so a request is carried out at most once.
     */
    private var mStartRequested = false
    /**
     * Tracks the surface lifecycle; the camera cannot be started on a surface that does not exist
     * yet.
     */
    private var mSurfaceAvailable = false
    private var mCameraSource: CameraSource? = null

    /**
     * Undefined or square orientations count as not portrait, so layout swaps the preview sides
     * for them too.
     */
    private val isPortraitMode: Boolean
        get() {
            val orientation = mContext.resources.configuration.orientation
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                return false
            }
            return if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                true
            } else false

        }

    init {
        mSurfaceView.holder.addCallback(SurfaceCallback())
        addView(mSurfaceView)
    }

    @Throws(IOException::class)
    fun start(cameraSource: CameraSource?) {
        // A null source stops the current one and then clears the reference below, leaving nothing
        // pending.
        if (cameraSource == null) {
            stop()
        }

        mCameraSource = cameraSource

        if (mCameraSource != null) {
            mStartRequested = true
            startIfReady()
        }
    }

    fun stop() {
        if (mCameraSource != null) {
            mCameraSource!!.stop()
        }
    }

    fun release() {
        if (mCameraSource != null) {
            mCameraSource!!.release()
            mCameraSource = null
        }
    }

    @Throws(IOException::class)
    private fun startIfReady() {
        // Both flags must hold, so this can be called freely from layout and callbacks without
        // starting twice.
        if (mStartRequested && mSurfaceAvailable) {
            mCameraSource!!.start(mSurfaceView.holder)
            mStartRequested = false
        }
    }

    private inner class SurfaceCallback : SurfaceHolder.Callback {
        override fun surfaceCreated(surface: SurfaceHolder) {
            mSurfaceAvailable = true
            // Start failures here are dropped; the pending flag stays set, so the next layout pass
            // retries.
            try {
                startIfReady()
            } catch (ignored: RuntimeException) {
            } catch (ignored: IOException) {
            }
        }

        override fun surfaceDestroyed(surface: SurfaceHolder) {
            mSurfaceAvailable = false
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Fallback size, used until the camera reports a preview size.
        var width = 1280
        var height = 1024
        if (mCameraSource != null) {
            val size = mCameraSource!!.previewSize
            if (size != null) {
                width = size.width
                height = size.height
            }
        }

        // Swap width and height sizes when not in portrait mode
        if (!isPortraitMode) {
            val tmp = width
            width = height
            height = tmp
        }

        val layoutWidth = right - left
        val layoutHeight = bottom - top

        // In portrait the preview's shorter side is matched against the view's width. Each ratio
        // is how much that preview side must grow to fill the view.
        val widthRatio = layoutWidth / height.toFloat()
        val heightRatio = layoutHeight / width.toFloat()

        var childWidth = layoutWidth
        var childHeight = layoutHeight
        var offsetX = 0
        var offsetY = 0

        // Scales the preview to fill the view, cropping the overflowing side evenly on both ends.
        if (widthRatio > heightRatio) {
            childHeight = (width.toFloat() * widthRatio).toInt()
            offsetY = (childHeight - layoutHeight) / 2
        } else {
            childWidth = (height.toFloat() * heightRatio).toInt()
            offsetX = (childWidth - layoutWidth) / 2
        }

        // Negative offsets place the child partly outside the bounds, which crops both ends
        // equally.
        for (i in 0 until childCount) {
            getChildAt(i).layout(-offsetX, -offsetY, childWidth - offsetX, childHeight - offsetY)
        }

        // Layout is when the preview size is first known, so a pending start is retried here.
        try {
            startIfReady()
        } catch (e: SecurityException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }
}
