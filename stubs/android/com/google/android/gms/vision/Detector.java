package com.google.android.gms.vision;

import android.util.SparseArray;

/**
 * Stand-in for a Play services vision detector: Play services cannot be had here. A detector finds
 * items in a frame; frames from a {@link CameraSource} arrive through receiveFrame, and what is
 * found goes to the detector's processor. Only the members the app calls or overrides.
 */
public abstract class Detector<T> {

    private Processor<T> processor;

    /** The items found in the frame, by id. */
    public abstract SparseArray<T> detect(Frame frame);

    public boolean isOperational() {
        return true;
    }

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** Detects the items of a camera frame and hands them to the processor, if one is set. */
    public void receiveFrame(Frame frame) {
        SparseArray<T> items = detect(frame);
        Processor<T> current = processor;
        if (current != null) {
            current.receiveDetections(new Detections<>(items));
        }
    }

    /** The items found in one frame. */
    public static class Detections<T> {

        private final SparseArray<T> detectedItems;

        public Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }

    /** Receives the items found in each frame. */
    public interface Processor<T> {
        void receiveDetections(Detections<T> detections);
    }
}
