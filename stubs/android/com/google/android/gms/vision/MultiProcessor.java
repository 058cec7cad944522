package com.google.android.gms.vision;

import android.util.SparseArray;

/**
 * Stand-in for Play services' multi-processor: Play services cannot be had here. It keeps one
 * tracker per item id, made by the factory when the id is first found, tells it of every frame in
 * which its item is found, and drops it when the item is no longer found. Only the members the
 * app calls.
 */
public class MultiProcessor<T> implements Detector.Processor<T> {

    /** Makes the tracker of a newly found item. */
    public interface Factory<T> {
        Tracker<T> create(T item);
    }

    private final Factory<T> factory;
    private SparseArray<Tracker<T>> trackers = new SparseArray<>();

    private MultiProcessor(Factory<T> factory) {
        this.factory = factory;
    }

    @Override
    public void receiveDetections(Detector.Detections<T> detections) {
        SparseArray<T> items = detections.getDetectedItems();
        SparseArray<Tracker<T>> current = new SparseArray<>();
        for (int i = 0; i < items.size(); i++) {
            int id = items.keyAt(i);
            T item = items.valueAt(i);
            Tracker<T> tracker = trackers.get(id);
            if (tracker == null) {
                tracker = factory.create(item);
            }
            current.put(id, tracker);
            tracker.onUpdate(detections, item);
        }
        trackers = current;
    }

    public static class Builder<T> {

        private final Factory<T> factory;

        public Builder(Factory<T> factory) {
            this.factory = factory;
        }

        public MultiProcessor<T> build() {
            return new MultiProcessor<>(factory);
        }
    }
}
