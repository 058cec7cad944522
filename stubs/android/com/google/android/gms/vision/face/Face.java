package com.google.android.gms.vision.face;

import android.graphics.PointF;

/**
 * Stand-in for a detected face (see {@link FaceDetector}): Play services cannot be had here.
 * Only the members the app calls.
 */
public class Face {

    private final PointF position;
    private final float width;
    private final float height;

    Face(PointF position, float width, float height) {
        this.position = position;
        this.width = width;
        this.height = height;
    }

    /** The top left corner of the face. */
    public PointF getPosition() {
        return position;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
