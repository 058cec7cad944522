/*
 * Tracker that, on each update for its text block, ignores that block and passes every item
 * detected in the frame to the callback it was built with.
 */
package co.com.nornevan.dni.scan.text;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.text.TextBlock;

public class CustomTextTracker extends Tracker<TextBlock> {

    private final CustomTextTrackerInterface textTrackerInterface;

    public CustomTextTracker(CustomTextTrackerInterface textTrackerInterface) {
        this.textTrackerInterface = textTrackerInterface;
    }

    @Override
    public void onUpdate(Detector.Detections<TextBlock> detection, TextBlock item) {
        // When several blocks are tracked in one frame, the callback may receive the same
        // detections once per tracker.
        textTrackerInterface.onTextDetection(detection.getDetectedItems());
    }

}
