package co.com.nornevan.feature.ui

import android.content.res.Resources
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver

import androidx.core.widget.NestedScrollView

/**
 * Truncates toward zero: 5 px at density 3.0 gives 1 dp.
 */
fun Int.toDp(): Int =
    (this / Resources.getSystem().displayMetrics.density).toInt()

fun Int.toPx(): Int =
    (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * Treats the value as sp, so the result follows the system font scale as well as the density.
 */
fun Float.toPx(): Float =
    TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP, this,
        Resources.getSystem().displayMetrics
    )

@JvmOverloads
fun NestedScrollView.setupScrollToViewListener(views: Array<View>, offset: Int = 0) = viewTreeObserver.addOnGlobalLayoutListener(object :
    ViewTreeObserver.OnGlobalLayoutListener, View.OnAttachStateChangeListener {
    // The listener ends up on the window's observer, so it goes when the scroll view leaves the
    // window (its screen or fragment view is destroyed) instead of keeping the old views alive.
    init { addOnAttachStateChangeListener(this) }

    override fun onViewAttachedToWindow(v: View) {}

    override fun onViewDetachedFromWindow(v: View) = v.viewTreeObserver.removeOnGlobalLayoutListener(this)

    override fun onGlobalLayout() {
        val r = Rect()
        getWindowVisibleDisplayFrame(r)
        // Height hidden below the visible frame. For example, a 2000 px root with frame bottom
        // 1200 gives 800, which is above the 300 px threshold.
        val heightDiff = rootView.height - r.bottom

        // Keyboard is considered shown when it covers more than 15% of the root view
        if (heightDiff > 0.15 * rootView.height) {
            // Posted so the scroll runs after the current layout pass.
            post(object : Runnable {
                override fun run() {
                    smoothScrollTo(0, 0)
                    smoothScrollTo(0, getY(views, offset))
                }
            })
        }
    }
})

/**
 * Vararg form of the listener above.
 */
@JvmName("setupScrollToViewsListener")
fun NestedScrollView.setupScrollToViewListener(vararg views: View) =
    setupScrollToViewListener(arrayOf(*views))

/**
 * Plain forms, taking the scroll view as the first argument.
 */
@JvmName("setupScrollToViewListenerOf")
fun setupScrollToViewListener(scroll: NestedScrollView, vararg views: View) =
    scroll.setupScrollToViewListener(arrayOf(*views))

@JvmName("setupScrollToViewListenerOfArray")
fun setupScrollToViewListener(scroll: NestedScrollView, views: Array<View>) =
    scroll.setupScrollToViewListener(views)

/**
 * A focused view whose top is 0 is skipped. If no view matches, this returns 0 without the offset.
 */
private fun getY(views: Array<out View>, offset: Int): Int {
    for (v in views) {
        val y = if (v.hasFocus()) v.top else 0
        if (y > 0) {
            return y + offset
        }
    }
    return 0
}
