package com.google.android.gms.vision;

/**
 * Stand-in for a Play services vision tracker (see {@link MultiProcessor}): Play services cannot
 * be had here. It is told of each frame in which its item is found. Only the members the app
 * overrides.
 */
public class Tracker<T> {

    public void onUpdate(Detector.Detections<T> detections, T item) {
    }
}
