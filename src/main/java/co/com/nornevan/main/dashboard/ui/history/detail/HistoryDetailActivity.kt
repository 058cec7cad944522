/*
 * Shows the detail of one history entry. It reads a product id and type from the launching intent,
 * asks HistoryDetailViewModel to fetch that entry, and sets the toolbar title by type. The state
 * LiveData drives the progress bar and the fragment container. The product and reload LiveData
 * each swap a matching detail fragment into fragmentContainer. The observers are registered after
 * the fetch starts, and LiveData still hands them its latest value once the activity is active.
 */
package co.com.nornevan.main.dashboard.ui.history.detail

import android.os.Bundle
import android.widget.FrameLayout
import androidx.core.widget.ContentLoadingProgressBar
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.feature.gone
import co.com.nornevan.feature.visible
import co.com.nornevan.main.R
import co.com.nornevan.main.dashboard.ui.history.detail.loan.LoanHistoryDetailFragment
import co.com.nornevan.main.dashboard.ui.history.detail.reload.ReloadHistoryDetailFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

class HistoryDetailActivity : MoniActivity() {

    companion object {
        const val EXTRA_PRODUCT_ID = "extra_product_id"
        const val EXTRA_PRODUCT_TYPE = "extra_product_type"
    }

    private lateinit var progressBar: ContentLoadingProgressBar

    private val viewModel: HistoryDetailViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_detail)

        progressBar = findViewById(R.id.progressBar)

        // Both extras must be present; without them nothing is fetched and no toolbar title is
        // set.
        intent?.takeIf {
            it.hasExtra(EXTRA_PRODUCT_ID) && it.hasExtra(EXTRA_PRODUCT_TYPE)
        }?.run {
            getStringExtra(EXTRA_PRODUCT_TYPE)?.let { productType ->
                val productId = getIntExtra(EXTRA_PRODUCT_ID, 0)
                viewModel.fetchProductDetail(productId, productType)
                // Only "loans" and "recharge" get a title; any other type is still fetched, but
                // the toolbar is not initialised here.
                if (productType == "loans") {
                    init(findToolbar(), getString(R.string.you_solicited_a_loan))
                } else if (productType == "recharge") {
                    init(findToolbar(), getString(R.string.you_reloaded_a_celphone))
                }
            }
        }

        // Loading and error both hide the container so an old fragment is not left on screen; only
        // success reveals it.
        viewModel.state.observe(this) { state ->
            if (state.isLoading) {
                progressBar.show()
                findViewById<FrameLayout>(R.id.fragmentContainer).gone()
            } else if (state.isError) {
                progressBar.hide()
                findViewById<FrameLayout>(R.id.fragmentContainer).gone()
                showUnexpectedErrorDialog()
            } else if (state.isSuccess) {
                progressBar.hide()
                findViewById<FrameLayout>(R.id.fragmentContainer).visible()
            }
        }

        viewModel.product.observe(this) { product ->
            product?.let {
                // replace rather than add, so each emission leaves a single detail fragment in the
                // container.
                supportFragmentManager.beginTransaction().let {
                    it.replace(
                        R.id.fragmentContainer,
                        LoanHistoryDetailFragment.newInstance(product)
                    )
                    it.commit()
                }
            }
        }

        viewModel.reload.observe(this) { reload ->
            reload?.let {
                supportFragmentManager.beginTransaction().let {
                    it.replace(
                        R.id.fragmentContainer,
                        ReloadHistoryDetailFragment.newInstance(reload)
                    )
                    it.commit()
                }
            }
        }
    }

}
