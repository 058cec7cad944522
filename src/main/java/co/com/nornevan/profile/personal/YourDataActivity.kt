/*
 * Shows whether the user's email, phone and address are valid and links each row to the screen for
 * managing that data. The activity watches two streams from YourDataViewModel. The load state
 * shows or hides a progress bar and dims the scroll view while loading. The validation triple
 * recolors the three rows and decides where the address row leads. setUpObservers must run after
 * setContentView because it looks up views by id.
 */
package co.com.nornevan.profile.personal

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.VisibleForTesting
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.profile.R
import co.com.nornevan.profile.email.EmailsActivity
import co.com.nornevan.profile.phone.PhonesActivity
import co.com.nornevan.profile.address.AddAddressActivity
import co.com.nornevan.profile.address.AddressActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

class YourDataActivity : MoniActivity() {

    /**
     * Koin resolves this lazily, so the view model is created on first access in setUpObservers,
     * and that starts its loading.
     */
    private val viewModel: YourDataViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_your_data)
        init(findToolbar(), getString(R.string.your_data))
        setUpObservers()
    }

    private fun setUpObservers() {
        val progressBar = findViewById<ContentLoadingProgressBar>(R.id.progressBar)
        // Branches are checked in order, so isError wins over isLoading and isSuccess if more than
        // one flag is set, and the progress bar is still hidden on error.
        viewModel.state.observe(this, Observer {
            when {
                it.isError -> {
                    showUnexpectedErrorDialog()
                    hideProgress(progressBar)
                }
                it.isLoading -> showProgress(progressBar)
                it.isSuccess -> hideProgress(progressBar)
            }
        })
        findViewById<ConstraintLayout>(R.id.emailLayout).setOnClickListener {
            startActivity(Intent(this, EmailsActivity::class.java))
        }
        findViewById<ConstraintLayout>(R.id.phoneLayout).setOnClickListener {
            startActivity(Intent(this, PhonesActivity::class.java))
        }
        // The triple's order is email, phone, address. Each flag picks an icon and a background,
        // so false gives ic_info on lightBlue and true gives ic_tick on white. The address row
        // only gets a click listener once the first value arrives. The listener is replaced on
        // every emission, so the latest address flag picks the target screen.
        viewModel.validationStatus.observe(this, Observer {
            findViewById<ImageView>(R.id.emailIcon).setImageDrawable(ContextCompat.getDrawable(this, getIcon(it.first)))
            findViewById<ConstraintLayout>(R.id.emailLayout).setBackgroundColor(ContextCompat
                    .getColor(this, getBackground(it.first)))
            findViewById<ImageView>(R.id.phoneIcon).setImageDrawable(ContextCompat
                    .getDrawable(this, getIcon(it.second)))
            findViewById<ConstraintLayout>(R.id.phoneLayout).setBackgroundColor(ContextCompat
                    .getColor(this, getBackground(it.second)))
            findViewById<ImageView>(R.id.addressIcon).setImageDrawable(ContextCompat
                    .getDrawable(this, getIcon(it.third)))
            findViewById<ConstraintLayout>(R.id.addressLayout).setBackgroundColor(ContextCompat
                    .getColor(this, getBackground(it.third)))

            // Open the address list if a valid address exists, otherwise ask to add one
            findViewById<ConstraintLayout>(R.id.addressLayout).setOnClickListener { _ ->
                if (it.third)
                    startActivity(Intent(this, AddressActivity::class.java))
                else
                    startActivity(Intent(this, AddAddressActivity::class.java))
            }
        })
    }

    private fun showProgress(progressBar: ContentLoadingProgressBar) {
        progressBar.show()
        // Dims the content to 0.2 while loading, and hideProgress restores it to 1, so the two
        // calls must stay paired.
        findViewById<NestedScrollView>(R.id.scroll).alpha = 0.2f
    }

    private fun hideProgress(progressBar: ContentLoadingProgressBar) {
        progressBar.hide()
        findViewById<NestedScrollView>(R.id.scroll).alpha = 1f
    }

    /**
     * Internal for tests; true maps to the tick drawable, false to the info drawable.
     */
    @VisibleForTesting
    @DrawableRes
    internal fun getIcon(isValid: Boolean) =
            if (isValid) R.drawable.ic_tick else R.drawable.ic_info

    /**
     * True maps to plain white, false to lightBlue, highlighting rows that still need attention.
     */
    @VisibleForTesting
    @ColorRes
    internal fun getBackground(isValid: Boolean) =
            if (isValid) android.R.color.white else R.color.lightBlue

}
