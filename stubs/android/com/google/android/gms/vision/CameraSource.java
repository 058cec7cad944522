package com.google.android.gms.vision;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Stand-in for Play services' camera source: Play services and a camera cannot be had here. While
 * started, it hands its detector a frame of {@link StandInScene} (what the camera sees) every
 * half second, on the main thread. The surface is not drawn on. Only the members the app calls.
 */
public class CameraSource {

    public static final int CAMERA_FACING_BACK = 0;

    private static final long FRAME_INTERVAL_MS = 500;
    private static final Size PREVIEW_SIZE = new Size(640, 480);

    private final Detector<?> detector;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            detector.receiveFrame(new Frame.Builder()
                    .setBitmap(StandInScene.render(PREVIEW_SIZE.getWidth(), PREVIEW_SIZE.getHeight()))
                    .build());
            handler.postDelayed(this, FRAME_INTERVAL_MS);
        }
    };
    private boolean started;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public synchronized CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        if (!started) {
            started = true;
            handler.post(nextFrame);
        }
        return this;
    }

    public synchronized void stop() {
        started = false;
        handler.removeCallbacks(nextFrame);
    }

    public void release() {
        stop();
    }

    /** The size of the frames, or null while the camera is not started. */
    public synchronized Size getPreviewSize() {
        return started ? PREVIEW_SIZE : null;
    }

    public static class Builder {

        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public Builder setFacing(int facing) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }
}
