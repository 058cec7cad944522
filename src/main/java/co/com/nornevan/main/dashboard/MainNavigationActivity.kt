/*
 * Hosts the bottom-navigation screen and reacts to the product state that the dashboard reports
 * through the ProductsInterface callbacks. onCreate wires the navigation controller and observes
 * the view model's version result. Each onResume starts a version check, and a false result opens
 * the update screen. onStart may show the rating dialog, based on stored flags. The returns
 * button's icon, its click action and the third menu entry's enabled state follow whichever
 * product callback ran last.
 */
package co.com.nornevan.main.dashboard

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.navigation.findNavController
import androidx.navigation.ui.setupWithNavController
import co.com.nornevan.devolutions.DevolutionsFragment
import co.com.nornevan.devolutions.DevolutionsOverdueFragment
import co.com.nornevan.feature.gone
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.feature.visible
import co.com.nornevan.main.R
import co.com.nornevan.main.dashboard.ui.dashboard.DashboardFragment
import co.com.nornevan.main.rating.RateAppDialogFragment
import co.com.nornevan.main.update.UpdateActivity
import co.com.nornevan.repository.persistence.PersistenceDataProvider
import co.com.nornevan.terms.display.PolicyActivity
import co.com.nornevan.terms.display.TermsActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.KoinComponent

class MainNavigationActivity : MoniActivity(), KoinComponent, DashboardFragment.ProductsInterface {

    companion object {
        /**
         * Tags let the activity find a dialog that is already attached, so the same dialog is not
         * stacked twice.
         */
        const val TAG_RETURNS_FRAGMENT = "tag_returns_fragment"
        const val TAG_RATING_FRAGMENT = "tag_rating_fragment"
    }

    private lateinit var navView: BottomNavigationView
    /**
     * Resolved through Koin on first access, which happens in onCreate when the result is
     * observed.
     */
    private val viewModel: MainNavigationViewModel by lazy { getViewModel(MainNavigationViewModel::class) }
    /**
     * Read only in onStart for the two rating flags.
     */
    private val storage: PersistenceDataProvider by getKoin().inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_navigation)

        navView = findViewById(R.id.nav_view)

        val navController = findNavController(R.id.nav_host_fragment)
        navView.setupWithNavController(navController)

        // This first handler switches to the returns tab; onProducts and onProductsOverdue replace
        // it with one that opens a returns dialog.
        findViewById<ImageView>(R.id.btnReturnsNotif).setOnClickListener {
            navView.selectedItemId = R.id.navigation_returns
        }

        viewModel.result.observe(this, Observer {
            // Only a false result acts; true or no emission leaves the screen as it is.
            if (!it) {
                onNeedUpdate()
            }
        })
    }

    private fun onNeedUpdate() {
        startActivity(Intent(this, UpdateActivity::class.java))
    }

    override fun onStart() {
        super.onStart()
        // Checked on every start, so the dialog reappears until the has-rated flag is stored; one
        // still open or restored under its tag is not added again.
        if (storage.showRateAppFlag && !storage.hasRatedAppFlag && supportFragmentManager.findFragmentByTag(TAG_RATING_FRAGMENT) == null) {
            val fragment = RateAppDialogFragment.newInstance()
            fragment.show(supportFragmentManager, TAG_RATING_FRAGMENT)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from the update screen repeats the check with this
        // version name.
        viewModel.checkAppVersion("1.07")
    }

    override fun onNoProducts() {
        // All three product callbacks show the frame; only the button and the menu entry differ
        // between them.
        findViewById<FrameLayout>(R.id.frame).visible()
        findViewById<ImageView>(R.id.btnReturnsNotif).gone()
        val menu = navView.menu
        // Index 2 is the third bottom-navigation entry; disabling it blocks selection until a
        // products callback enables it again.
        val item = menu.getItem(2)
        item.isEnabled = false
    }

    override fun onProducts() {
        val menu = navView.menu
        val item = menu.getItem(2)
        item.isEnabled = true
        findViewById<FrameLayout>(R.id.frame).visible()

        findViewById<ImageView>(R.id.btnReturnsNotif).apply {
            setImageDrawable(ContextCompat.getDrawable(this@MainNavigationActivity, R.drawable.ic_returns_active))
            // Passing false picks DevolutionsFragment in showReturnsFragment.
            setOnClickListener { showReturnsFragment(false) }
            visible()
        }
    }

    override fun onProductsOverdue() {
        val menu = navView.menu
        val item = menu.getItem(2)
        item.isEnabled = true
        findViewById<FrameLayout>(R.id.frame).visible()

        findViewById<ImageView>(R.id.btnReturnsNotif).apply {
            setImageDrawable(ContextCompat.getDrawable(this@MainNavigationActivity, R.drawable.ic_returns_overdue))
            // Passing true picks DevolutionsOverdueFragment instead.
            setOnClickListener { showReturnsFragment(true) }
            visible()
        }

    }


    /**
     * Any dialog under the returns tag is removed in the same transaction that shows the new one,
     * so at most one returns dialog is attached. addToBackStack lets Back undo the whole
     * transaction.
     */
    private fun showReturnsFragment(isOverdue: Boolean) {
        val fragmentManager: FragmentManager = supportFragmentManager
        val ft: FragmentTransaction = fragmentManager.beginTransaction()
        val prev: Fragment? = fragmentManager.findFragmentByTag(TAG_RETURNS_FRAGMENT)
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)
        // Create and show the dialog.
        if (!isOverdue)
            // Both dialog types share one tag, so an overdue dialog replaces a normal one and the
            // reverse.
            DevolutionsFragment.newInstance().show(ft, TAG_RETURNS_FRAGMENT)
        else
            DevolutionsOverdueFragment.newInstance().show(ft, TAG_RETURNS_FRAGMENT)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A null or unknown scheme matches neither literal, so the intent is ignored.
        if ("moni-co-terms" == intent.scheme) {
            startActivity(Intent(this, TermsActivity::class.java))
        } else if ("moni-co-policy" == intent.scheme) {
            startActivity(Intent(this, PolicyActivity::class.java))
        }
    }
}
