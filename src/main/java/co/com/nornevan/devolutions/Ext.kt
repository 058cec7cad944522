/*
 * Makes a one-shot layout listener that, on the view's next layout, plays a circular reveal
 * centred at (cx, cy).
 */
package co.com.nornevan.devolutions

import android.animation.Animator
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.AccelerateInterpolator

import kotlin.math.hypot

fun View.getLayoutChangeListener(cx: Int, cy: Int): View.OnLayoutChangeListener {
    return object : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View?,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            // Removed first, so later relayouts do not replay the reveal.
            removeOnLayoutChangeListener(this)
            // The end radius is the distance from the centre to the view's top-left corner; for
            // example, cx 300 and cy 400 give 500.
            val finalRadius = hypot(cx.toDouble(), cy.toDouble()).toFloat()
            val anim: Animator = ViewAnimationUtils.createCircularReveal(v, cx, cy, 40F, finalRadius)
            anim.duration = 500
            anim.interpolator = AccelerateInterpolator(1F)
            anim.start()
        }
    }
}
