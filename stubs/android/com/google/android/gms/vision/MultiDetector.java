package com.google.android.gms.vision;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play services' multi-detector: Play services cannot be had here. Each frame goes to
 * every detector added, each of which hands its items to its own processor. Only the members the
 * app calls.
 */
public class MultiDetector extends Detector<Object> {

    private final List<Detector<?>> detectors;

    private MultiDetector(List<Detector<?>> detectors) {
        this.detectors = detectors;
    }

    @Override
    public SparseArray<Object> detect(Frame frame) {
        SparseArray<Object> all = new SparseArray<>();
        for (Detector<?> detector : detectors) {
            SparseArray<?> items = detector.detect(frame);
            for (int i = 0; i < items.size(); i++) {
                all.put(all.size(), items.valueAt(i));
            }
        }
        return all;
    }

    @Override
    public void receiveFrame(Frame frame) {
        for (Detector<?> detector : detectors) {
            detector.receiveFrame(frame);
        }
    }

    public static class Builder {

        private final List<Detector<?>> detectors = new ArrayList<>();

        public Builder add(Detector<?> detector) {
            detectors.add(detector);
            return this;
        }

        public MultiDetector build() {
            return new MultiDetector(new ArrayList<>(detectors));
        }
    }
}
