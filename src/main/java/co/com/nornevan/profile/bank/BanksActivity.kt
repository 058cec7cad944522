/*
 * Lists the user's bank accounts and lets them delete one or add a new one. The screen renders
 * three LiveData streams from BanksViewModel: the load state drives the progress bar and the error
 * dialog, each item list replaces the RecyclerView adapter, and a deleted id triggers a reload.
 * Adding goes through AddBankActivity opened for a result, and an OK result also reloads the list.
 */
package co.com.nornevan.profile.bank

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.com.nornevan.bank.list.BankAdapter
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.feature.model.DataState
import co.com.nornevan.profile.ProfileItemAdapter

import org.koin.androidx.viewmodel.ext.android.viewModel

class BanksActivity : MoniActivity(), ProfileItemAdapter.ItemAdditionInterface, BankAdapter.BankAccountInterface, BankAdapter.ItemAdditionInterface {

    private val viewModel: BanksViewModel by viewModel()

    companion object {
        const val REQUEST_ADD_BANK = 100
    }

    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(savedInstanceState)
        setContentView(co.com.nornevan.profile.R.layout.activity_banks)
        init(
            findToolbar(),
            getString(co.com.nornevan.profile.R.string.associated_banks)
        )

        val recyclerView = findViewById<RecyclerView>(co.com.nornevan.profile.R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.setHasFixedSize(true)

        viewModel.state.observe(this, Observer { dataState: DataState ->
            val progressBar = findViewById<ContentLoadingProgressBar>(co.com.nornevan.profile.R.id.progressBar)
            // Loading is checked first, so a state with several flags set shows the progress bar,
            // and a state with no flag set changes nothing.
            when {
                dataState.isLoading ->
                    progressBar.show()
                dataState.isError -> {
                    progressBar.hide()
                    showUnexpectedErrorDialog()
                }
                dataState.isSuccess -> progressBar.hide()
            }
        })

        // Each emitted list builds a fresh adapter instead of updating the old one, with this
        // activity passed as both callbacks.
        viewModel.items.observe(this, Observer { items ->
            findViewById<RecyclerView>(co.com.nornevan.profile.R.id.recyclerView).adapter =
                BankAdapter(
                    items,
                    this, this,
                    getString(co.com.nornevan.profile.R.string.add_new_bank_underline)
                )
        })

        // The view model never clears this value, so a new observer after recreation receives the
        // last id again and reloads once more.
        viewModel.deletedItem.observe(this, Observer { id ->
            if (id != null) {
                viewModel.getBanks()
            }
        })
    }

    override fun delete(id: Int) {
        showConfirmationDialog(
            getString(co.com.nornevan.profile.R.string.are_you_sure_delete_bank),
            { viewModel.delete(id) }
        )
    }

    override fun onClick() {
        val intent = Intent(this, AddBankActivity::class.java)
        // AddBankActivity hands this true flag to its fragment.
        intent.putExtra(AddBankActivity.EXTRA_FINISH_ACTIVITY, true)
        startActivityForResult(intent, REQUEST_ADD_BANK)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request code with an OK result refetches the whole list rather than patching it.
        if (resultCode == Activity.RESULT_OK) {
            viewModel.getBanks()
        }
    }
}
