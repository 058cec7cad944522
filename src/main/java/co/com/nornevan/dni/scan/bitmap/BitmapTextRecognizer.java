/*
 * Wraps another text detector so that each frame passed to detect is first turned into a Bitmap
 * and offered to an optional callback, then handed unchanged to the delegate, whose results are
 * returned. The conversion treats the frame's grayscale buffer as NV21, compresses the whole frame
 * to JPEG at quality 40 and decodes that back into a Bitmap. isOperational also defers to the
 * delegate.
 */
package co.com.nornevan.dni.scan.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;

import java.io.ByteArrayOutputStream;

public class BitmapTextRecognizer extends Detector<TextBlock> {

    private Detector<TextBlock> mDelegate;
    private BitmapDetectedAction bitmapDetectedAction = null;

    public BitmapTextRecognizer(Detector<TextBlock> delegate) {
        mDelegate = delegate;
    }

    @Override
    public SparseArray<TextBlock> detect(Frame frame) {
        // The bitmap is built on every call, even with no callback set, and is delivered before
        // the delegate runs.
        onBitmapDetected(getBitmap(frame));
        return mDelegate.detect(frame);
    }

    @Override
    public boolean isOperational() {
        return mDelegate.isOperational();
    }

    private Bitmap getBitmap(Frame frame) {
        YuvImage yuvImage = new YuvImage(frame.getGrayscaleImageData().array(), ImageFormat.NV21, frame.getMetadata().getWidth(), frame.getMetadata().getHeight(), null);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The crop rectangle spans the full frame; quality 40 is on the 0 to 100 JPEG scale.
        yuvImage.compressToJpeg(new Rect(0, 0, frame.getMetadata().getWidth(), frame.getMetadata().getHeight()), 40, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
    }

    private void onBitmapDetected(Bitmap bitmap){
        if(bitmapDetectedAction != null){
            bitmapDetectedAction.onBitmapDetected(bitmap);
        }
    }

    /**
     * Null stops delivery; the field is read on each detect call, so the callback can be swapped
     * between frames.
     */
    public void setBitmapDetectedAction(BitmapDetectedAction bitmapDetectedAction){
        this.bitmapDetectedAction = bitmapDetectedAction;
    }
}
