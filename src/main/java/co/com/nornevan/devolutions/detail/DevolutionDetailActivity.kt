/*
 * Shows the detail of a devolution that arrives as a Serializable extra, with its installments
 * grouped by bank. The overdue flag is read first and picks the theme, the background and the
 * debit label before and after the layout is inflated. Bank cards appear in a horizontal, snapping
 * RecyclerView. A tap on an installment opens a history detail screen located by class name, and a
 * one-second window on mLastClickTime drops repeated taps. The back button and the make-payment
 * button are also wired here.
 */
package co.com.nornevan.devolutions.detail

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import co.com.nornevan.devolutions.R
import co.com.nornevan.devolutions.cancellation.PaymentMadeActivity
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.feature.dateWithBar
import co.com.nornevan.feature.ui.button.MoniRoundButton
import co.com.nornevan.model.devolutions.Devolution
import co.com.nornevan.model.history.ProductType

internal class DevolutionDetailActivity : MoniActivity() {

    companion object {
        /**
         * The launching Intent must carry a Devolution under EXTRA_DEVOLUTIONS_BY_BANK;
         * EXTRA_IS_OVERDUE is optional.
         */
        const val EXTRA_DEVOLUTIONS_BY_BANK = "extra_devolutions_by_bank"
        const val EXTRA_IS_OVERDUE = "extra_is_overdue"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing intent or a missing extra both give false, which means the regular styling.
        val isOverdue = intent != null && intent.getBooleanExtra(EXTRA_IS_OVERDUE, false)

        // The theme is set before setContentView so that the inflated views pick up its
        // attributes.
        setTheme(if (isOverdue) R.style.DevolutionOverdueDetailActivityTheme else R.style.DevolutionDetailActivityTheme)
        setContentView(R.layout.activity_devolution_detail)

        with(findViewById<RecyclerView>(R.id.recyclerView)) {
            // The final false means items are not laid out in reverse order.
            val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

            this.layoutManager = layoutManager
            setHasFixedSize(true)
        }

        // An overdue devolution gets a solid debt color and a failed-debit label; otherwise a
        // drawable background and the scheduled-debit label are used.
        if (isOverdue) {
            findViewById<ConstraintLayout>(R.id.mainLayout).setBackgroundColor(
                ContextCompat.getColor(this, R.color.inDebtColor)
            )
            findViewById<TextView>(R.id.lblWillBeDebited).text = getString(R.string.automatic_debit_failed_on)
        } else {
            findViewById<ConstraintLayout>(R.id.mainLayout).background =
                ContextCompat.getDrawable(this, R.drawable.background_devolution_detail)
            findViewById<TextView>(R.id.lblWillBeDebited).text =
                getString(R.string.it_will_be_debited_automatically_on)
        }

        // The cast targets a non-null type, so it fails if the extra is absent or holds another
        // type.
        val devolution = intent?.getSerializableExtra(EXTRA_DEVOLUTIONS_BY_BANK) as Devolution

        // Each value of installmentsByBank becomes one card, in the map's iteration order.
        findViewById<RecyclerView>(R.id.recyclerView).adapter = DevolutionAccountAdapter(devolution.installmentsByBank.values.toList(),
            object : DevolutionAccountAdapter.DevolutionAccountInterface {
                override fun onViewProduct(productId: Int, productType: ProductType) {
                    // Taps within 1000 ms of the last accepted tap are dropped: if one is accepted
                    // at 5000, a tap at 5600 is ignored and one at 6000 goes through.
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return
                    }
                    mLastClickTime = SystemClock.elapsedRealtime()
                    // The target is resolved by name at runtime, so this module has no
                    // compile-time reference to it, and the extras are sent under these literal
                    // keys.
                    startActivity(
                        Intent(this@DevolutionDetailActivity,
                            Class.forName("co.com.nornevan.main.dashboard.ui.history.detail.HistoryDetailActivity"))
                            .putExtra("extra_product_id", productId)
                            .putExtra("extra_product_type", productType.toString())
                    )
                }
            })

        // After a scroll or fling, the snap helper settles the nearest card into place.
        LinearSnapHelper().attachToRecyclerView(findViewById<RecyclerView>(R.id.recyclerView))

        findViewById<TextView>(R.id.lblExpiration).text = dateWithBar(devolution.expirationDate)

        findViewById<ImageButton>(R.id.btnBack).setOnClickListener {
            onBackPressed()
        }

        findViewById<MoniRoundButton>(R.id.btnMakePayment).setOnClickListener {
            startActivity(Intent(this@DevolutionDetailActivity, PaymentMadeActivity::class.java))
        }
    }

    /**
     * Property initializers run at construction, so the value is 0 before the first tap.
     */
    private var mLastClickTime: Long = 0
}
