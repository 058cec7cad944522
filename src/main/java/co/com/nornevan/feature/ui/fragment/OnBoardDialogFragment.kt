/*
 * Base for full-screen onboarding dialogs that page horizontally through steps supplied by
 * subclasses. A subclass provides the items, title and button text, then calls one of the init
 * overloads, which inflates the layout, sets up a snapping horizontal RecyclerView and keeps the
 * page indicator, confirm button and skip label in step with scrolling. The optional action is
 * stored so that the overridden dismiss runs it after each dismiss call, including those from
 * confirm and skip.
 */
package co.com.nornevan.feature.ui.fragment

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import co.com.nornevan.feature.gone
import co.com.nornevan.feature.invisible
import co.com.nornevan.feature.ui.button.MoniRoundButton
import co.com.nornevan.feature.ui.textview.MoniTitleTextView
import co.com.nornevan.feature.visible
import com.rd.PageIndicatorView

abstract class OnBoardDialogFragment(context: Context) : Dialog(context,  co.com.nornevan.feature.R.style.DialogFullScreen) {

    /**
     * Callback run after dismiss; it stays null when the single-argument init is used.
     */
    private var action: (() -> Unit)? = null

    /**
     * Subclasses must call one of these overloads, and because the abstract getters are called
     * inside init, any subclass state they read must be ready first.
     */
    protected fun init(context: Context) {
        init(context, null)
    }

    protected fun init(context: Context, action: (() -> Unit)?) {
        setContentView(co.com.nornevan.feature.R.layout.dialog_onboard)

        this.action = action

        // Fetched once, and the adapter, indicator count and last-page check all use this same
        // list.
        val items = getItems()

        findViewById<RecyclerView>(co.com.nornevan.feature.R.id.recyclerView).setHasFixedSize(true)
        // Snaps scrolling to a single item, so each scroll settles on one page.
        val pagerSnapHelper = PagerSnapHelper()
        findViewById<RecyclerView>(co.com.nornevan.feature.R.id.recyclerView).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(co.com.nornevan.feature.R.id.recyclerView).adapter =
            OnBoardDialogAdapter(items)
        pagerSnapHelper.attachToRecyclerView(findViewById<RecyclerView>(co.com.nornevan.feature.R.id.recyclerView))

        // Captured by the scroll listener: the page last seen as centered and the horizontal
        // offset summed from every dx.
        var thisMidPos: Int = 0
        var scrollX: Int = 0

        findViewById<RecyclerView>(co.com.nornevan.feature.R.id.recyclerView).addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    // Controls change only once scrolling stops. On the last page the skip label
                    // and indicator are hidden and confirm is shown; on any other page it is the
                    // reverse.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        val childPosition =
                            (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                        if (childPosition == items.size - 1) {
                            findViewById<TextView>(co.com.nornevan.feature.R.id.lblOmit).gone()
                            findViewById<MoniRoundButton>(co.com.nornevan.feature.R.id.btnConfirm).visible()
                            findViewById<PageIndicatorView>(co.com.nornevan.feature.R.id.pageIndicatorView).gone()
                        } else {
                            findViewById<MoniRoundButton>(co.com.nornevan.feature.R.id.btnConfirm).invisible()
                            findViewById<TextView>(co.com.nornevan.feature.R.id.lblOmit).visible()
                            findViewById<PageIndicatorView>(co.com.nornevan.feature.R.id.pageIndicatorView).visible()
                        }
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    scrollX += dx
                    val firstChild = recyclerView.getChildAt(0)
                    if (firstChild != null) {
                        // Example: with width 1000, scrollX 1499 gives floor(1999 / 1000) = 1,
                        // while scrollX 1500 gives 2.
                        val childWidth = firstChild.width
                        // Page whose center is nearest to the accumulated scroll offset
                        val newPos = kotlin.math.floor((scrollX + (childWidth / 2f)) / childWidth).toInt()

                        // When the page changes, the indicator moves one step from the old page
                        // toward newPos.
                        if (thisMidPos != newPos) {
                            if (thisMidPos < newPos)
                                findViewById<PageIndicatorView>(co.com.nornevan.feature.R.id.pageIndicatorView).setSelection(
                                    thisMidPos + 1
                                )
                            else
                                findViewById<PageIndicatorView>(co.com.nornevan.feature.R.id.pageIndicatorView).setSelection(
                                    thisMidPos - 1
                                )

                        }
                        // Updated on every callback, so the next comparison uses the latest page.
                        thisMidPos = newPos
                    }
                }
            }
        )

        // The count is set before page 0 is selected, so the selection falls within range.
        findViewById<PageIndicatorView>(co.com.nornevan.feature.R.id.pageIndicatorView).count = items.size
        setActivePosition(0)

        findViewById<MoniRoundButton>(co.com.nornevan.feature.R.id.btnConfirm).text = getButtonText()
        // Confirm and skip both end in dismiss, so both trigger the stored action.
        findViewById<MoniRoundButton>(co.com.nornevan.feature.R.id.btnConfirm)
            .setOnClickListener { dismiss() }

        findViewById<MoniTitleTextView>(co.com.nornevan.feature.R.id.lblTitle).text = getTitle()
        findViewById<TextView>(co.com.nornevan.feature.R.id.lblOmit).setOnClickListener { dismiss() }
    }

    abstract fun getItems(): List<OnBoardDialogItem>

    abstract fun getTitle(): String

    abstract fun getButtonText(): String

    private fun setActivePosition(position: Int) {
        findViewById<PageIndicatorView>(co.com.nornevan.feature.R.id.pageIndicatorView).setSelected(position)
    }

    override fun dismiss() {
        super.dismiss()
        // Runs after the dialog has closed, once per dismiss call.
        action?.invoke()
    }
}
