/*
 * Shows the first overdue devolution as a frameless dialog, with buttons to pay, report a payment
 * or close. onCreate starts observing the view model and requests the fetch, and onCreateView
 * binds the views those observers write to. Loading state toggles a progress bar and the content
 * group. An empty result closes the dialog, and a non-empty one fills the amount and links the
 * card to the detail screen.
 */
package co.com.nornevan.devolutions

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import co.com.nornevan.devolutions.cancellation.PaymentMadeActivity
import co.com.nornevan.devolutions.debt.DebtSettlementActivity
import co.com.nornevan.devolutions.detail.DevolutionDetailActivity
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.feature.formatMoneyWithComma
import co.com.nornevan.feature.gone
import co.com.nornevan.feature.visible
import co.com.nornevan.model.devolutions.Devolution
import com.google.android.material.card.MaterialCardView
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.KoinComponent

class DevolutionsOverdueFragment : DialogFragment(), KoinComponent {

    companion object {

        @JvmStatic
        fun newInstance() = DevolutionsOverdueFragment()
    }

    private val viewModel by viewModel<DevolutionsViewModel>()

    private lateinit var progressBar: ContentLoadingProgressBar
    private lateinit var btnClose: ImageView
    private lateinit var btnMakePayment: Button
    private lateinit var btnPaymentMade: Button

    private lateinit var group: Group

    internal lateinit var quotaAmount: TextView
    internal lateinit var regularLayout: MaterialCardView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Transparent)
        // Views are assigned later in onCreateView, but LiveData with this fragment as owner
        // delivers only once it is started, after the views exist.
        viewModel.state.observe(this, Observer { state ->
            when {
                // Checked in this order, so loading wins if several flags are set at once.
                state.isLoading -> {
                    progressBar.show()
                    gone(group)
                }
                state.isSuccess -> {
                    progressBar.hide()
                    visible(group)
                }
                state.isError -> {
                    progressBar.hide()
                    (requireActivity() as MoniActivity).showUnexpectedErrorDialog()
                }
            }
        })
        viewModel.devolutions.observe(this, Observer<List<Devolution>> { devolutions ->
            if (devolutions.isNullOrEmpty()) {
                dismiss()
            } else {
                val devolution = devolutions.first()
                quotaAmount.text = devolution.total.formatMoneyWithComma()
                // Replaced on each emission, so a click always opens the latest first item.
                regularLayout.setOnClickListener { toDetail(devolution) }
            }
        })
        // Runs once per fragment creation; results wait until the fragment is started.
        viewModel.fetchOverdueDevolutions()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_devolutions_overdue, container, false)
        progressBar = view.findViewById(R.id.progressBar)
        group = view.findViewById(R.id.group)
        btnMakePayment = view.findViewById(R.id.btnMakePayment)
        btnPaymentMade = view.findViewById(R.id.btnPaymentMade)
        quotaAmount = view.findViewById(R.id.quotaAmount)
        regularLayout = view.findViewById(R.id.regularLayout)
        btnClose = view.findViewById(R.id.btnClose)
        btnClose.setOnClickListener { dismiss() }
        btnMakePayment.setOnClickListener { toPayment() }
        btnPaymentMade.setOnClickListener { toPaymentMade() }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val x = requireActivity().window.decorView.width / 2
            // A point centered horizontally and 44 px above the bottom of the activity's decor
            // view, read at view creation.
            val y = requireActivity().window.decorView.height - 44
            view.addOnLayoutChangeListener(view.getLayoutChangeListener(x, y))
        }

        return view
    }

    private fun toPayment() {
        startActivity(Intent(context, DebtSettlementActivity::class.java))
    }

    private fun toPaymentMade() {
        startActivity(Intent(context, PaymentMadeActivity::class.java))
    }

    internal fun toDetail(devolution: Devolution) {
        // putExtra needs Devolution to be Parcelable or Serializable.
        val intent = Intent(context, DevolutionDetailActivity::class.java)
                .putExtra("extra_devolutions_by_bank", devolution)
                .putExtra("extra_is_overdue", true)
        startActivity(intent)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The dialog exists by now, so the window can take its animation style.
        dialog?.window?.attributes?.windowAnimations = R.style.DevolutionsWindowAnimation
    }

}
