/*
 * Gives a MultiProcessor one new CustomTextTracker for each new text block, all bound to the
 * single callback passed to the constructor. The constructor accepts null, but then every create
 * call throws IllegalArgumentException.
 */
package co.com.nornevan.dni.scan.text;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.text.TextBlock;

public class TextTrackerFactory implements MultiProcessor.Factory<TextBlock> {

    private final CustomTextTrackerInterface textTrackerInterface;

    public TextTrackerFactory(CustomTextTrackerInterface textTrackerInterface) {
        this.textTrackerInterface = textTrackerInterface;
    }

    @Override
    public Tracker<TextBlock> create(TextBlock textBlock) {
        // The text block is not used; the tracker only needs the shared callback.
        return new CustomTextTracker(getTextTrackerInterface());
    }

    private CustomTextTrackerInterface getTextTrackerInterface() {
        if (textTrackerInterface != null) {
            return textTrackerInterface;
        } else {
            throw new IllegalArgumentException("textTrackerInterface needs to be set");
        }
    }
}
