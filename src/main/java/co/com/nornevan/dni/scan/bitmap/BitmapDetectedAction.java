/*
 * Callback that receives the bitmap made from each frame before text detection.
 */
package co.com.nornevan.dni.scan.bitmap;

import android.graphics.Bitmap;

public interface BitmapDetectedAction {

    void onBitmapDetected(Bitmap bitmap);
}
