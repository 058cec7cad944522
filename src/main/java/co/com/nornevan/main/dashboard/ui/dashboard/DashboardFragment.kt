/*
 * Builds the main dashboard screen and keeps its header cards, action buttons and help and terms
 * area in step with the LiveData exposed by DashboardViewModel. Views are looked up in
 * onCreateView, and the observers are registered in onCreate with the fragment as lifecycle owner.
 * Each observer rewrites shared widgets such as moniDashboardHeader and btnLoan, so the last
 * emission to arrive decides what shows. onStart reloads the view model and then runs any pending
 * DeepLink action. A few flags carry state between observers and deep links: overdueCardShowed and
 * loanPerformClick.
 */
package co.com.nornevan.main.dashboard.ui.dashboard

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import co.com.nornevan.devolutions.cancellation.PaymentMadeActivity
import co.com.nornevan.feature.DeepLink
import co.com.nornevan.feature.formatMoneyWithComma
import co.com.nornevan.feature.gone
import co.com.nornevan.feature.ui.button.MoniDashboardButton
import co.com.nornevan.feature.visible
import co.com.nornevan.help.HelpActivity
import co.com.nornevan.loan.LoanActivity
import co.com.nornevan.main.R
import co.com.nornevan.main.dashboard.ui.dashboard.widget.MoniDashboardHeader
import co.com.nornevan.main.dashboard.ui.dashboard.widget.MoniOverdueHeader
import co.com.nornevan.membership.ui.MembershipDashboardWidget
import co.com.nornevan.membership.ui.activeMembership.ActiveMembershipActivity
import co.com.nornevan.membership.ui.activateMembership.ActivateMembershipActivity
import co.com.nornevan.model.product.ProductCompliance
import co.com.nornevan.profile.bank.BanksActivity
import co.com.nornevan.profile.password.ChangePasswordActivity
import co.com.nornevan.profile.personal.YourDataActivity
import co.com.nornevan.reload.ui.ReloadActivity
import co.com.nornevan.validation.ValidationsActivity
import co.com.nornevan.devolutions.debt.DebtSettlementActivity
import co.nornevan.assistance.ui.AssistanceActivity
import com.google.android.material.card.MaterialCardView
import com.rd.PageIndicatorView
import java.util.regex.Pattern
import kotlin.math.floor
import org.koin.androidx.viewmodel.ext.android.getViewModel

class DashboardFragment : Fragment() {

    private lateinit var pageIndicatorView: PageIndicatorView
    private lateinit var recyclerView: RecyclerView
    private lateinit var constraintLayout: ConstraintLayout
    /**
     * Internal rather than private, so code in the same module outside this class can read it.
     * checkDeeplinks also reads its visibility to pick the membership route.
     */
    internal lateinit var btnActivateMembership: MembershipDashboardWidget
    private lateinit var assistanceWidget: MoniDashboardButton
    private lateinit var btnLoan: MoniDashboardButton
    private lateinit var btnReload: MoniDashboardButton
    private lateinit var layoutHelp: LinearLayout
    private lateinit var cardHelp: MaterialCardView

    private lateinit var moniDashboardHeader: MoniDashboardHeader
    private lateinit var moniOverdueHeader: MoniOverdueHeader

    /**
     * Set only by showOverdueCard and hideOverdueCard. The hasActiveLoan and nextExpiryDate
     * observers read it to keep loans locked while a debt is shown.
     */
    private var overdueCardShowed: Boolean = false
    /**
     * Set by the "loan" deep link and cleared by enableLoans. A loan deep link therefore opens the
     * loan flow only once loans become available, and only once.
     */
    private var loanPerformClick: Boolean = false

    /**
     * Lazy so the Koin lookup happens on first use, which is when the observers are registered in
     * onCreate.
     */
    private val viewModel: DashboardViewModel by lazy { getViewModel<DashboardViewModel>() }

    /**
     * The host activity must implement this. The productsState observer casts requireActivity() to
     * it, and that cast throws if the activity does not implement it.
     */
    interface ProductsInterface {
        fun onProducts()
        fun onNoProducts()
        fun onProductsOverdue()
    }

    /**
     * All lateinit views are assigned here. The LiveData observers only deliver once the fragment
     * is started, which comes after this method, so they never see an unassigned view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_dashboard_v2, container, false).apply {
            pageIndicatorView = findViewById(R.id.pageIndicatorView)
            moniDashboardHeader = findViewById(R.id.moniDashboardHeader)
            moniOverdueHeader = findViewById(R.id.moniOverdueHeader)
            constraintLayout = findViewById(R.id.constraintLayout)
            btnActivateMembership = findViewById(R.id.btnActivateMembership)
            // The assistance button opens AssistanceActivity whether or not it is shown as locked.
            // setLocked is called elsewhere but the listener is never removed.
            assistanceWidget = findViewById<MoniDashboardButton>(R.id.btnAssistance).apply {
                setOnClickListener {
                    startActivity(Intent(context, AssistanceActivity::class.java))
                }
            }
            btnLoan = findViewById(R.id.btnLoan)
            btnReload = findViewById(R.id.btnReload)
            layoutHelp = findViewById(R.id.layoutHelp)
            // Runs during inflation, before the view is returned, so getString already has an
            // attached context here.
            setUpTermsLayout(findViewById(R.id.txtTermsAndPolicies))
            cardHelp = findViewById<MaterialCardView>(R.id.cardHelp).apply {
                setOnClickListener {
                    this@DashboardFragment.findNavController().navigate(R.id.helpFragment)
                }
            }
        }

    private fun RecyclerView.setUpPager(pageIndicatorView: PageIndicatorView) {
        var scrollX = 0
        var thisMidPos = 0
        this.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                scrollX += dx
                recyclerView.getChildAt(0)?.apply {
                    val itemWidth: Int = width
                    val midPos = floor(((scrollX + itemWidth / 2f) / itemWidth).toDouble()).toInt()
                    if (thisMidPos != midPos) {
                        if (thisMidPos < midPos)
                            pageIndicatorView.selection = thisMidPos + 1
                        else
                            pageIndicatorView.selection = thisMidPos - 1
                    }
                    thisMidPos = midPos
                }

            }
        })
    }

    private fun setUpTermsLayout(txtTerms: TextView) {

        // The string resource text is compiled as a regular expression. Each match becomes a link
        // whose URL is the matched text prefixed with the given scheme. Regex metacharacters in a
        // translated string would change what matches.
        Linkify.addLinks(
            txtTerms, Pattern.compile(getString(R.string.terms_and_conditions)), "moni-co-terms:"
        )
        Linkify.addLinks(
            txtTerms, Pattern.compile(getString(R.string.privacy_policy)), "moni-co-policy:"
        )
        // Without LinkMovementMethod the spans that Linkify added are drawn but do not respond to
        // taps.
        txtTerms.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * init() runs on every start, so returning to the dashboard refreshes all the LiveData.
     * checkDeeplinks runs after it, but it only sees button visibility already set by earlier
     * emissions.
     */
    override fun onStart() {
        super.onStart()
        setBackground()
        viewModel.init()
        checkDeeplinks()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Hides the whole content layout while loading and shows it on success. An error leaves
        // the visibility as it was.
        viewModel.generalState.observe(this, Observer {
            when {
                it.isLoading -> {
                    constraintLayout.visibility = View.GONE
                }
                it.isSuccess -> {
                    constraintLayout.visibility = View.VISIBLE
                }
                it.isError -> {

                }
            }
        })

        // Only a false value acts here. A true value leaves the buttons alone, and loanIsAvailable
        // and reloadIsAvailable decide whether they unlock.
        viewModel.scoreIsApproved.observe(this, Observer {
            if (!it) {
                disableLoans()
                disableReloads()
            }
        })

        // A non-null amount means overdue debt, and the overdue card replaces the normal header.
        // Null hides the overdue card only. It does not re-show moniDashboardHeader, which becomes
        // visible again only when another observer writes to it.
        viewModel.overdueAmount.observe(this, Observer {
            if (it != null) {
                showOverdueCard(it)
            } else {
                hideOverdueCard()
            }
        })

        viewModel.validatingCc.observe(this, Observer { isValidating ->
            if (isValidating) {
                validationsCardValidatingCC()
            }
        })

        // The address check wins when both flags are set. With address and nationalId both true,
        // only the address prompt is shown.
        viewModel.pendingValidations.observe(this, Observer {
            when {
                it.address -> {
                    validateAddress()
                }
                it.nationalId -> {
                    validateCcState()
                }
                else -> {

                }
            }
        })

        viewModel.loanIsAvailable.observe(this, Observer { isAvailable ->
            if (isAvailable) {
                enableLoans()
            } else {
                disableLoans()
            }
        })

        viewModel.reloadIsAvailable.observe(this, Observer { isAvailable ->
            if (isAvailable) enableReloads() else disableReloads()
        })

        // A null offer is ignored. A positive amount shows it formatted in the header. Zero or a
        // negative amount falls to the else branch, which clears the big text and shows the
        // warning icon with the spent-credit message.
        viewModel.loanOfferAmount.observe(this, Observer {
            it?.let {
                when {
                    it > 0 -> {
                        with(moniDashboardHeader) {
                            setBigText(formatMoneyWithComma(it))
                            hideButton()
                            visible()
                        }

                    }
                    else -> {
                        with(moniDashboardHeader) {
                            setBigText(null)
                            setIcon(ContextCompat.getDrawable(requireContext(), R.drawable.ic_loan_warning))
                            setHtmlText(context.getString(R.string.you_spent_your_credit_line))
                            hideButton()
                            visible()
                        }
                    }
                }
            }
        })

        // Overdue takes priority over having products. The assistance widget is only unlocked and
        // given a count when at least one assistance is available.
        viewModel.productsState.observe(this, Observer {
            val pi = requireActivity() as ProductsInterface
            when {
                it.isOverdue -> pi.onProductsOverdue()
                it.hasProducts -> {
                    if (it.assistanceAmount > 0) {
                        assistanceWidget.apply {
                            setLocked(false)
                            // The suffix is pluralised by count. An amount of 1 gives "1
                            // disponible", and 3 gives "3 disponibles".
                            setInfo(if (it.assistanceAmount > 1) "${it.assistanceAmount} disponibles" else "${it.assistanceAmount} disponible")
                            visible()
                        }
                    }
                    pi.onProducts()
                }
                else -> pi.onNoProducts()
            }
        })

        // The emitted value is ignored. This only re-locks loans when the overdue card is showing,
        // because an earlier loanIsAvailable emission may have unlocked them.
        viewModel.hasActiveLoan.observe(this, Observer {
            if (overdueCardShowed) {
                disableLoans()
            }
        })

        viewModel.nextExpiryDate.observe(this, Observer {
            if (!it.isNullOrEmpty() && it.lowercase() != "none") {
            }

            // As with hasActiveLoan, this re-locks loans whenever an overdue card is up, whatever
            // date arrived.
            if (overdueCardShowed) {
                disableLoans()
            }
        })

        // Without a membership, assistance is locked and the header asks for activation. It reuses
        // the offer amount already held in loanOfferAmount, if one has been emitted, so the credit
        // figure stays visible.
        viewModel.hasMembership.observe(this, Observer {
            if (!it) {
                assistanceWidget.setLocked(true)

                moniDashboardHeader.apply {
                    setHtmlText(
                        context.getString(R.string.activate_membership_to_access_credit)
                    )
                    setImgMoni(ContextCompat.getDrawable(requireContext(), R.drawable.ic_moni_pose_4))
                    val offerAmount = viewModel.loanOfferAmount.value
                    if (offerAmount != null) {
                        setBigText(formatMoneyWithComma(offerAmount))
                    }
                    visible()
                }
            } else {
                assistanceWidget.setLocked(false)
            }
        })

        // The click listener is set each time the value is true, so it always opens
        // ActivateMembershipActivity. Any false value removes the widget from the layout.
        viewModel.shouldShowMembershipActivationDialog.observe(this, Observer {
            if (it) {
                btnActivateMembership.apply {
                    setOnClickListener {
                        startActivity(Intent(context, ActivateMembershipActivity::class.java))
                    }
                    visible()
                }
            } else {
                btnActivateMembership.gone()
            }
        })

        // Writes the greeting into the header using the user's first name. A later header writer,
        // such as a validation prompt, replaces this text.
        viewModel.userData.observe(this, Observer {
            with(moniDashboardHeader) {
                setHtmlText(
                    String.format(getString(R.string.hello_name_you_have_available_for_your_loans), it.firstName)
                )
                setImgMoni(ContextCompat.getDrawable(requireContext(), R.drawable.ic_moni_pose_1))
                visible()
            }
        })
    }

    /**
     * DeepLink.action is read from shared state, and the matching screen is opened. reset() is
     * called after every branch, including unmatched actions, so each deep link is handled at most
     * once.
     */
    private fun checkDeeplinks() {
        when (DeepLink.action) {
            "membership" -> {
                // If the activation widget is showing, the user has no active membership, so its
                // click handler runs. Otherwise the active membership screen opens.
                if (btnActivateMembership.isVisible) {
                    btnActivateMembership.performClick()
                } else {
                    startActivity(Intent(context, ActiveMembershipActivity::class.java))
                }
            }
            "loan" -> {
                // No navigation happens here. enableLoans performs the click later, when loans
                // become available.
                loanPerformClick = true
            }
            "validate-id" -> startActivity(
                Intent(context, ValidationsActivity::class.java).putExtra(
                    "extra_validations", ProductCompliance(
                        nationalId = true
                    )
                )
            )
            "payment" -> startActivity(Intent(context, PaymentMadeActivity::class.java))
            "user/profile" -> findNavController().navigate(R.id.navigation_profile)
            "user/data" -> startActivity(Intent(context, YourDataActivity::class.java))
            "user/bank" -> startActivity(Intent(context, BanksActivity::class.java))
            "change-password" -> startActivity(Intent(context, ChangePasswordActivity::class.java))
            "help" -> startActivity(Intent(context, HelpActivity::class.java))
        }
        DeepLink.reset()
    }

    /**
     * Locks the same assistance button that assistanceWidget holds, looking it up again from the
     * view. The header then becomes an identity validation prompt. Passing extra_to_main asks
     * ValidationsActivity to return to the main flow afterwards.
     */
    private fun validateCcState() {
        requireView().findViewById<MoniDashboardButton>(R.id.btnAssistance).setLocked(true)
        moniDashboardHeader.apply {
            setIcon(ContextCompat.getDrawable(requireContext(), R.drawable.ic_loan_warning))
            setImgMoni(ContextCompat.getDrawable(requireContext(), R.drawable.ic_moni_pose_3))
            setHtmlText(context.getString(R.string.only_one_step_remaining))
            setButton(context.getString(R.string.validate_identity)) {
                startActivity(
                    Intent(context, ValidationsActivity::class.java)
                        .putExtra(
                            "extra_validations", ProductCompliance(nationalId = true)
                        )
                        .putExtra("extra_to_main", true)
                )
            }
            visible()
        }
    }

    /**
     * Same layout as the identity prompt, but the ValidationsActivity request carries address =
     * true instead of nationalId.
     */
    private fun validateAddress() {
        requireView().findViewById<MoniDashboardButton>(R.id.btnAssistance).setLocked(true)
        moniDashboardHeader.apply {
            setIcon(ContextCompat.getDrawable(requireContext(), R.drawable.ic_loan_warning))
            setImgMoni(ContextCompat.getDrawable(requireContext(), R.drawable.ic_moni_pose_3))
            setHtmlText(context.getString(R.string.still_are_steps_remaining))
            setButton(context.getString(R.string.add_address)) {
                startActivity(
                    Intent(context, ValidationsActivity::class.java)
                        .putExtra(
                            "extra_validations", ProductCompliance(address = true)
                        )
                        .putExtra("extra_to_main", true)
                )
            }
            visible()
        }
    }

    /**
     * Sets the flag before any later loan observers read it. The normal header is hidden,
     * assistance is locked, and the overdue card links to debt settlement.
     */
    private fun showOverdueCard(overdueAmount: Float) {
        overdueCardShowed = true
        moniDashboardHeader.gone()
        requireView().findViewById<MoniDashboardButton>(R.id.btnAssistance).setLocked(true)
        moniOverdueHeader.apply {
            setDebtAmount(overdueAmount)
            setClickListener {
                startActivity(Intent(context, DebtSettlementActivity::class.java))
            }
            visible()
        }
    }

    private fun hideOverdueCard() {
        overdueCardShowed = false
        moniOverdueHeader.gone()
    }

    /**
     * Shown while the national ID check is pending. The pending icon replaces the warning icon,
     * and the button restarts the ID validation.
     */
    private fun validationsCardValidatingCC() {
        requireView().findViewById<MoniDashboardButton>(R.id.btnAssistance).setLocked(true)
        moniDashboardHeader.apply {
            setIcon(ContextCompat.getDrawable(requireContext(), R.drawable.ic_loan_pending))
            setImgMoni(ContextCompat.getDrawable(requireContext(), R.drawable.ic_moni_pose_3))
            setHtmlText(context.getString(R.string.im_validating_your_id_soon_youll_access))
            setButton(context.getString(R.string.try_once_again)) {
                startActivity(
                    Intent(context, ValidationsActivity::class.java)
                        .putExtra(
                            "extra_validations", ProductCompliance(nationalId = true)
                        )
                        .putExtra("extra_to_main", true)
                )
            }
            visible()
        }
    }

    /**
     * Unlocks the loan button and attaches its listener before the pending deep-link click is
     * performed. The click therefore reaches toLoans.
     */
    private fun enableLoans() {
        with(btnLoan) {
            setLocked(false)
            setOnClickListener { toLoans() }
        }
        if (loanPerformClick) {
            loanPerformClick = false
            btnLoan.performClick()
        }
    }

    /**
     * Only the locked state changes. The listener attached by enableLoans stays on the button.
     */
    private fun disableLoans() {
        with(btnLoan) {
            setLocked(true)
        }
    }

    private fun toLoans() {
        startActivity(Intent(context, LoanActivity::class.java))
    }

    private fun enableReloads() {
        with(btnReload) {
            setLocked(false)
            setOnClickListener { toReloads() }
        }
    }

    /**
     * As with disableLoans, only the locked state changes, and any earlier click listener is kept.
     */
    private fun disableReloads() {
        with(btnReload) {
            setLocked(true)
        }
    }

    private fun toReloads() {
        startActivity(Intent(context, ReloadActivity::class.java))
    }

    /**
     * statusBarColor and navigationBarColor exist only from API 21, hence the check.
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS with transparent bars lets the window's dashboard drawable
     * show behind both system bars.
     */
    private fun setBackground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A null context, as when detached, skips the styling instead of throwing.
            context?.let { ctx ->
                val dashboardDrawable = ContextCompat.getDrawable(ctx, R.drawable.dashboard_background)
                requireActivity().window?.apply {
                    addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    statusBarColor = ContextCompat.getColor(ctx, android.R.color.transparent)
                    navigationBarColor = ContextCompat.getColor(ctx, android.R.color.transparent)
                    setBackgroundDrawable(dashboardDrawable)
                }
            }
        }
    }
}
