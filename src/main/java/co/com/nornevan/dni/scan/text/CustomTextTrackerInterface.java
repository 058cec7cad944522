/*
 * Callback receiving the text blocks detected in a frame from CustomTextTracker.
 */
package co.com.nornevan.dni.scan.text;

import android.util.SparseArray;

import com.google.android.gms.vision.text.TextBlock;

public interface CustomTextTrackerInterface {

    void onTextDetection(SparseArray<TextBlock> detectedItems);
}
