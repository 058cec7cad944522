package com.google.android.gms.vision.face;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.StandInScene;

/**
 * Stand-in for Play services' on-device face detector: Play services cannot be had here. It finds
 * the face of the stand-in camera's scene ({@link StandInScene}, setting {@code stub.vision.face}),
 * as face id 0, in the same place for any frame size; with no setting it finds none. Only the
 * members the app calls.
 */
public class FaceDetector extends Detector<Face> {

    private FaceDetector() {
    }

    @Override
    public SparseArray<Face> detect(Frame frame) {
        SparseArray<Face> faces = new SparseArray<>();
        if (StandInScene.faceVisible()) {
            Rect box = StandInScene.faceBox(frame.getMetadata().getWidth(), frame.getMetadata().getHeight());
            faces.put(0, new Face(new PointF(box.left, box.top), box.width(), box.height()));
        }
        return faces;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder setProminentFaceOnly(boolean prominentFaceOnly) {
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector();
        }
    }
}
