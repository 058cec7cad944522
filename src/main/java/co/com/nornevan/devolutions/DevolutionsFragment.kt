/*
 * Shows the user's devolutions as a full-screen dialog holding a horizontal carousel that snaps
 * one item at a time, with a page indicator and payment actions for the centred item. onCreate
 * registers observers on the view model's loading state and devolution list and then starts the
 * fetch. LiveData delivers to these observers only once the fragment is started, so the views
 * bound in onCreateView are set by then. Each list emission builds a new adapter and adds
 * listeners that keep the indicator, the padding and the buttons in step with the scroll position.
 */
package co.com.nornevan.devolutions

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import co.com.nornevan.devolutions.adapter.DevolutionListAdapter
import co.com.nornevan.devolutions.cancellation.LoanCancellationActivity
import co.com.nornevan.devolutions.debt.DebtSettlementActivity
import co.com.nornevan.devolutions.detail.DevolutionDetailActivity
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.feature.gone
import co.com.nornevan.feature.invisible
import co.com.nornevan.feature.toHtml
import co.com.nornevan.feature.visible
import co.com.nornevan.feature.model.DataState
import co.com.nornevan.model.devolutions.Devolution
import com.rd.PageIndicatorView
import kotlin.math.floor
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.KoinComponent

class DevolutionsFragment : DialogFragment(), KoinComponent {
    private val viewModel: DevolutionsViewModel by viewModel()

    /**
     * Elapsed realtime of the last item tap that opened a detail screen, used by toDetail to drop
     * taps that come within a second of it.
     */
    private var mLastClickTime: Long = 0

    private lateinit var progressBar: ContentLoadingProgressBar
    private lateinit var recyclerView: RecyclerView
    private lateinit var pageIndicatorView: PageIndicatorView
    private lateinit var lblTitle: TextView
    private lateinit var btnCancelLoan: Button
    private lateinit var btnMakePayment: TextView
    private lateinit var lblDelayPaymentDate: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Transparent)

        // Loading shows the spinner and hides the list. An error hands off to the host activity,
        // which must be a MoniActivity or the cast throws. Success reveals the list, title and
        // indicator after a 200 ms delay.
        viewModel.state.observe(this, Observer<DataState> {
            if (it.isLoading) {
                progressBar.show()
                recyclerView.invisible()
            } else if (it.isError) {
                progressBar.hide()
                (requireActivity() as MoniActivity).showUnexpectedErrorDialog()
            } else if (it.isSuccess) {
                progressBar.hide()
                recyclerView.postDelayed({
                    recyclerView.visible()
                    lblTitle.visible()
                    pageIndicatorView.visible()
                }, 200)
            }
        })

        viewModel.devolutions.observe(this, Observer {
            val snapHelper = PagerSnapHelper()
            // PagerSnapHelper.attachToRecyclerView throws if an OnFlingListener is already set, so
            // clearing it lets a fresh helper attach on every emission.
            recyclerView.onFlingListener = null
            snapHelper.attachToRecyclerView(recyclerView)

            recyclerView.adapter = DevolutionListAdapter(it, object : DevolutionListAdapter.DevolutionItemInterface {
                override fun onClick(devolution: Devolution) = toDetail(devolution)
            })

            if (it.isNotEmpty()) {
                // The indicator gets one dot fewer than the list size, so three devolutions give a
                // count of 2.
                pageIndicatorView.setCount(it.size - 1)

                recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    var scrollX = 0
                    var thisMidPos = 0

                    // Once scrolling stops, takes the first fully visible item, or the first
                    // partly visible one if none is fully shown. An expired item hides
                    // cancellation, relabels the payment link and shows the date it can be paid
                    // until. Any other item shows cancellation and the pay-now label, and hides
                    // the date.
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            val position = (recyclerView.layoutManager as LinearLayoutManager).let {
                                return@let if (it.findFirstCompletelyVisibleItemPosition() != RecyclerView.NO_POSITION) {
                                    it.findFirstCompletelyVisibleItemPosition()
                                } else {
                                    it.findFirstVisibleItemPosition()
                                }
                            }

                            (recyclerView.adapter as DevolutionListAdapter).let { adapter ->
                                if (adapter.getIsExpired(position)) {
                                    btnCancelLoan.gone()
                                    btnMakePayment.text = toHtml(getString(R.string.cancel_debt_underline))
                                    lblDelayPaymentDate.text = toHtml(String.format(getString(R.string.you_can_pay_until), adapter.getDelayPaymentDate(position)))
                                    lblDelayPaymentDate.visible()
                                } else {
                                    btnCancelLoan.visible()
                                    btnMakePayment.text = toHtml(getString(R.string.pay_now_underline))
                                    lblDelayPaymentDate.gone()
                                }
                            }
                        }
                    }
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        // The offset is summed from dx deltas, so it stays correct only if every
                        // scroll passes through this listener.
                        scrollX += dx

                        val firstChild = recyclerView.getChildAt(0)

                        firstChild?.let {
                            val width = it.width
                            // The index of the item under the centre is floor((scrollX + width/2)
                            // / width), using the first child's width as the page width. For
                            // example, width 300 and scrollX 160 give floor(310/300) = 1.
                            val thisFlooredMidPos = floor(((scrollX + (width / 2.0f)) / width).toDouble()).toInt()

                            // The indicator moves one step toward the new index rather than
                            // jumping to it, so a change of several pages in one callback still
                            // advances it by only one.
                            if (thisMidPos != thisFlooredMidPos) {
                                if (thisMidPos < thisFlooredMidPos) {
                                    pageIndicatorView.setSelection(thisMidPos + 1)
                                } else {
                                    pageIndicatorView.setSelection(thisMidPos - 1)
                                }
                            }

                            thisMidPos = thisFlooredMidPos
                        }
                    }
                })

                // Centers the first item by padding the list to half of the remaining parent width
                recyclerView.viewTreeObserver.addOnGlobalLayoutListener( object : ViewTreeObserver.OnGlobalLayoutListener {
                    // The padding is half the spare parent width plus 7 dp, rounded. For example,
                    // a parent 1080 px wide, a child 800 px wide and density 3 give 140 + 21 = 161
                    // px on each side. The parent must be a ConstraintLayout. The listener removes
                    // itself so this runs only once.
                    override fun onGlobalLayout() {
                        recyclerView.getChildAt(0).let {
                            val childWidth = it.width
                            val padding: Int = ((recyclerView.parent as ConstraintLayout).width - childWidth) / 2 + (7 * resources.displayMetrics.density + 0.5f).toInt()
                            recyclerView.setPadding(padding, 0, padding, 0)
                            recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        }
                    }
                })

                // The posted 1 px smooth scroll makes the scroll listener reach the idle state, so
                // the buttons get set for the first item without any user gesture.
                scrollRecyclerToFirstPosition()
            }
        })

        // The fetch is called after both observers are registered, so no result is missed.
        viewModel.fetchDevolutions()
    }

    private fun scrollRecyclerToFirstPosition() {
        // Posting defers the scroll until the new adapter's items have been laid out.
        recyclerView.post {
            recyclerView.scrollToPosition(0)
            recyclerView.smoothScrollBy(1, 0)
        }
    }

    private fun toDetail(devolution: Devolution) {
        // prevent fast clicking
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return
        }
        mLastClickTime = SystemClock.elapsedRealtime()

        startActivity(Intent(context, DevolutionDetailActivity::class.java).apply {
            // The detail activity must read the same key. Devolution has to be Parcelable or
            // Serializable for this putExtra overload.
            putExtra("extra_devolutions_by_bank", devolution)
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_devolutions, container, false)

        progressBar = view.findViewById(R.id.progressBar)

        recyclerView  = view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            setHasFixedSize(true)
            // The idle-scroll handler casts this manager to LinearLayoutManager, so
            // CenterZoomLayoutManager must keep that type.
            layoutManager = CenterZoomLayoutManager(context, RecyclerView.HORIZONTAL, false)
        }
        pageIndicatorView = view.findViewById(R.id.pageIndicatorView)

        view.findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            dismiss()
        }

        lblTitle = view.findViewById(R.id.lblTitle)

        btnCancelLoan = view.findViewById<Button>(R.id.btnCancelLoan).apply {
            setOnClickListener { toCreditCancellation() }
        }

        btnMakePayment = view.findViewById<TextView>(R.id.btnMakePayment).apply {
            setOnClickListener { toDebtSettlement() }
        }

        lblDelayPaymentDate = view.findViewById(R.id.lblDelayPaymentDate)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Added only on API 21 and above. The arguments are half the decor view's width and
            // its height less 44 pixels, read when the view is created.
            view.addOnLayoutChangeListener(view.getLayoutChangeListener(requireActivity().window.decorView.width / 2, requireActivity().window.decorView.height - 44))
        }

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The dialog window exists by this point, so the custom enter and exit animation can be
        // set on its attributes.
        dialog?.window?.attributes?.windowAnimations = R.style.DevolutionsWindowAnimation
    }

    /*****Navigation functions*****/
    private fun toCreditCancellation() {
        // Opens without extras, so it does not depend on which carousel item is selected.
        startActivity(Intent(context, LoanCancellationActivity::class.java))
    }
    private fun toDebtSettlement() {
        // Like cancellation, opens without passing the selected devolution.
        startActivity(Intent(context, DebtSettlementActivity::class.java))
    }

    companion object {
        /**
         * Builds the fragment without arguments, since all of its data comes from the view model.
         */
        @JvmStatic
        fun newInstance() = DevolutionsFragment()
    }
}
