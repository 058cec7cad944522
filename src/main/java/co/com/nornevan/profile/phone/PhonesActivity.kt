/*
 * Shows the user's phone list and routes each list action either to the view model or to another
 * screen. The view model's LiveData drive the UI: state toggles the progress bar and dims the
 * list, phones rebuilds the adapter, and deletedPhone or primaryPhone trigger a fresh getPhones
 * call. The adapter calls back into this activity for set-primary, delete, validate and add.
 * Validate and add open screens for a result, and onActivityResult reloads the list.
 */
package co.com.nornevan.profile.phone

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.feature.model.DataState
import co.com.nornevan.phone.add.AddPhoneActivity
import co.com.nornevan.profile.ProfileItemAdapter
import co.com.nornevan.profile.R
import org.koin.androidx.viewmodel.ext.android.getViewModel

class PhonesActivity : MoniActivity(),
    ProfileItemAdapter.ItemAdditionInterface,
    ProfileItemAdapter.ProfileItemInterface {

    /**
     * Created lazily on first access in onCreate, after setContentView, and the same instance is
     * reused for the life of this activity.
     */
    private val viewModel by lazy { getViewModel<PhonesViewModel>() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_emails)

        init(findToolbar(), getString(R.string.phones))

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        with(recyclerView) {
            layoutManager = LinearLayoutManager(this@PhonesActivity)
            setHasFixedSize(true)
        }

        // Only the first matching branch of the when runs, so a state flagged both loading and
        // error shows the spinner and no dialog.
        viewModel.state.observe(this, Observer { state: DataState ->
            val progressBar = findViewById<ContentLoadingProgressBar>(R.id.progressBar)
            when {
                state.isLoading -> {
                    progressBar.show()
                    // An alpha of 0.2 keeps the old list visible but faded while loading; the
                    // error and success branches restore full opacity.
                    recyclerView.alpha = 0.2f
                }
                state.isError -> {
                    progressBar.hide()
                    recyclerView.alpha = 1f

                    // A null or blank message falls back to the generic error dialog rather than
                    // showing an empty one.
                    if (state.message.isNullOrBlank()) {
                        showUnexpectedErrorDialog()
                    } else {
                        showMoniDialog(state.message)
                    }
                }
                state.isSuccess -> {
                    progressBar.hide()
                    recyclerView.alpha = 1f
                }
            }
        })

        // Each emission replaces the adapter with a new one built from the whole list, with no
        // diffing against the old items.
        viewModel.phones.observe(this, Observer { phones ->
            recyclerView.adapter =
                ProfileItemAdapter(phones, this, this, getString(R.string.add_new_phone))
        })

        // Reload the list once a phone was deleted or made primary
        viewModel.deletedPhone.observe(this, Observer { id: Int? ->
            id?.let {
                viewModel.getPhones()
            }
        })

        // A null id is ignored, so only a real id triggers a reload.
        viewModel.primaryPhone.observe(this, Observer { id: Int? ->
            id?.let {
                viewModel.getPhones()
            }
        })
    }

    override fun setAsPrimary(id: Int, number: String) {
        viewModel.setAsPrimary(id)
    }

    override fun delete(id: Int) {
        // viewModel.delete runs only inside the lambda handed to the confirmation dialog.
        showConfirmationDialog(getString(R.string.are_you_sure_delete_phone)) {
            viewModel.delete(id)
        }
    }

    override fun validate(id: Int, number: String) {
        startActivityForResult(Intent(this, ValidatePhoneActivity::class.java).apply {
            putExtra("extra_phone_id", id)
            putExtra("extra_phone_number", number)
        }, REQUEST_VALIDATE_PHONE)
    }

    override fun onClick() {
        startActivityForResult(
            Intent(this, AddPhoneActivity::class.java),
            REQUEST_ADD_PHONE
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK || requestCode == REQUEST_ADD_PHONE) {
            viewModel.getPhones()
        }
    }

    companion object {
        /**
         * These codes let onActivityResult tell which of the two launched screens returned.
         */
        const val REQUEST_ADD_PHONE = 100
        const val REQUEST_VALIDATE_PHONE = 200
    }
}
