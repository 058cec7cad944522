/*
 * Shrinks and fades the children of a horizontal list by their distance from its center, and hides
 * two inner views of fully faded children. Each horizontal scroll first goes through
 * LinearLayoutManager, then every attached child gets a scale and alpha, and that alpha goes on to
 * hideReturnItemViews.
 */
package co.com.nornevan.devolutions

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.min

class CenterZoomLayoutManager(
    context: Context,
    orientation: Int,
    reverseLayout: Boolean
) : LinearLayoutManager(context, orientation, reverseLayout) {

    private val SHRINK_AMOUNT = 0.2f
    companion object {
        private const val SHRINK_DISTANCE = 0.9f
    }

    override fun scrollHorizontallyBy(
        dx: Int,
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State
    ): Int {
        // In any other orientation, horizontal scroll requests consume nothing and leave children
        // unchanged.
        if (orientation != RecyclerView.HORIZONTAL) {
            return 0
        }
        val scrolled = super.scrollHorizontallyBy(dx, recycler, state)
        val mid = width / 2f
        val d0 = 0f
        val d1 = SHRINK_DISTANCE * mid
        val s0 = 1f
        val s1 = 1f - SHRINK_AMOUNT
        for (i in 0 until childCount) {
            val child = getChildAt(i)!!
            val childMid = (getDecoratedRight(child) + getDecoratedLeft(child)) / 2f
            val d = min(d1, abs(mid - childMid))
            // Scale falls linearly from 1 at the center to 0.8 at d1 and stays there; width 1000
            // gives d1 450, so a child centered at 725 has d 225 and scale 0.9.
            val scale = s0 + (s1 - s0) * (d - d0) / (d1 - d0)
            child.scaleX = scale
            child.scaleY = scale
            // Alpha maps scale 0.8 to 0.25 and scale 1 to 1.25; scale 0.9 gives 0.75.
            val alpha = 0.25f + (scale - s1) / (s0 - s1)
            child.alpha = alpha

            hideReturnItemViews(child, 0.25f, alpha)

        }
        return scrolled
    }

    private fun hideReturnItemViews(child: View, minAlpha: Float, alpha: Float) {
        val imageView = child.findViewById<View>(R.id.imageViewStatus)
        val textView = child.findViewById<View>(R.id.quotaAmount)
        // Exact float equality, so only children whose alpha comes out exactly at minAlpha lose
        // these views.
        imageView?.visibility = if (alpha == minAlpha) View.INVISIBLE else View.VISIBLE
        textView?.visibility = if (alpha == minAlpha) View.INVISIBLE else View.VISIBLE
    }

}
