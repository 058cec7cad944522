/*
 * Scales the image uniformly until it covers the whole padded view area. The matrix has no
 * translation, so the image stays pinned to the top-left and any overflow is cut off at the bottom
 * or right. MATRIX scale type is set so the view uses this image matrix, and the scale is
 * recomputed on every frame change and layout.
 */
package co.com.nornevan.main.dashboard.ui.dashboard.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class TopCropImageView extends AppCompatImageView {

    public TopCropImageView(Context context) {
        super(context);
        init();
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        recomputeImgMatrix();
    }

    /**
     * The recompute runs before super.setFrame applies the new bounds, so it uses the old size;
     * the onLayout pass that follows recomputes with the new one.
     */
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        recomputeImgMatrix();
        return super.setFrame(l, t, r, b);
    }

    private void init() {
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Aspect ratios are compared by cross-multiplying integers instead of dividing. A 200x100
     * drawable in a 100x100 view gives 200*100 > 100*100, so the scale is 100/100 = 1 by height,
     * and the extra 100 px of width is cropped on the right. setScale replaces any earlier
     * transform instead of adding to it.
     */
    private void recomputeImgMatrix() {
        final Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        final Matrix matrix = getImageMatrix();
        final float scale;
        final int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        final int drawableWidth = d.getIntrinsicWidth();
        final int drawableHeight = d.getIntrinsicHeight();
        if (drawableWidth * viewHeight > drawableHeight * viewWidth) {
            scale = (float) viewHeight / (float) drawableHeight;
        } else {
            scale = (float) viewWidth / (float) drawableWidth;
        }
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
    }
}
