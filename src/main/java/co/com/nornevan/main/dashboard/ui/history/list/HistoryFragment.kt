/*
 * Shows the user's history products as a list grouped under month headers, with a loading
 * indicator, an empty state and an error dialog. onCreateView binds the views, onCreate subscribes
 * to the view model's product list and load state, and onActivityCreated then asks the view model
 * to load, so both observers exist before any result arrives. Tapping a row opens a detail screen
 * with the product id and type as extras, and onStart makes the window's system bars transparent
 * over a history background.
 */
package co.com.nornevan.main.dashboard.ui.history.list

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.feature.gone
import co.com.nornevan.feature.visible
import co.com.nornevan.main.R
import co.com.nornevan.main.dashboard.ui.history.adapter.TransactionListAdapter
import co.com.nornevan.main.dashboard.ui.history.detail.HistoryDetailActivity
import co.com.nornevan.model.history.Product
import org.koin.androidx.viewmodel.ext.android.getViewModel

class HistoryFragment : Fragment(), TransactionListAdapter.TransactionItemInterface {

    /**
     * Resolved through Koin on first use, which is the observer setup in onCreate.
     */
    private val viewModel by lazy { getViewModel<HistoryViewModel>() }

    private lateinit var progressBar: ContentLoadingProgressBar
    private lateinit var groupEmpty: Group
    private lateinit var recyclerView: RecyclerView

    /**
     * Time of the last accepted tap in SystemClock.elapsedRealtime milliseconds; starting at 0
     * lets the first tap through.
     */
    private var mLastClickTime: Long = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_history, container, false)

        progressBar = view.findViewById(R.id.progressBar)
        groupEmpty = view.findViewById(R.id.groupEmpty)
        recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            setHasFixedSize(true)
        }

        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fragment itself is the lifecycle owner, not the view; LiveData delivers only once
        // the fragment is started, and by then onCreateView has set the lateinit views.
        viewModel.products.observe(
            this,
            Observer { items ->
                if (items.isEmpty()) {
                    groupEmpty.visible()
                    recyclerView.gone()
                } else {
                    groupEmpty.gone()
                    // A new adapter is built for every emitted list rather than updating the
                    // existing one.
                    recyclerView.adapter = TransactionListAdapter(items, this@HistoryFragment)
                    recyclerView.visible()
                }
            }
        )

        viewModel.state.observe(
            this,
            Observer { dataState ->
                when {
                    // Only the first true flag among loading, success and error is handled; a
                    // state with none set leaves the progress bar unchanged.
                    dataState.isLoading -> {
                        progressBar.show()
                    }
                    dataState.isSuccess -> {
                        progressBar.hide()
                    }
                    // The host activity must be a MoniActivity, or the cast throws.
                    dataState.isError -> {
                        progressBar.hide()
                        (requireActivity() as MoniActivity).showUnexpectedErrorDialog()
                    }
                }
            }
        )
    }

    override fun onClick(product: Product) {
        // Ignore repeated taps within one second
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return
        }
        // With taps at 5000 and 5600 ms, the second is ignored because 600 < 1000; a tap at 6000
        // passes because the gap equals 1000.
        mLastClickTime = SystemClock.elapsedRealtime()
        // A product with no id opens nothing; the id is narrowed to Int and the type is sent as
        // its string form under these extra keys.
        product.id?.let {
            startActivity(
                Intent(context, HistoryDetailActivity::class.java)
                    .putExtra("extra_product_id", it.toInt())
                    .putExtra("extra_product_type", product.type.toString())
            )
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs on each onActivityCreated call, so a recreated fragment reloads the list.
        viewModel.loadProducts()
    }

    override fun onStart() {
        super.onStart()
        // Applied on every start, so returning to this fragment restores its bars and background
        // on the activity's window.
        setBackground()
    }

    private fun setBackground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context?.let {
                val background = ContextCompat.getDrawable(it, R.drawable.history_background)
                requireActivity().window?.let { window ->
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    window.statusBarColor = ContextCompat.getColor(it, android.R.color.transparent)
                    window.navigationBarColor =
                        ContextCompat.getColor(it, android.R.color.transparent)
                    window.setBackgroundDrawable(background)
                }
            }
        }
    }
}
