package co.com.nornevan.profile.address

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.model.address.Address
import co.com.nornevan.model.address.City
import co.com.nornevan.model.address.Region
import co.com.nornevan.profile.R
import co.com.nornevan.profile.databinding.ActivityAddressAddBinding
import org.koin.androidx.viewmodel.ext.android.viewModel

class AddAddressActivity : MoniActivity() {

    private val viewModel by viewModel<AddressViewModel>()
    private lateinit var v: ActivityAddressAddBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        v = ActivityAddressAddBinding.inflate(layoutInflater)
        setContentView(v.root)
        init(findToolbar(),getString(R.string.edit_address))

        v.btnContinue.setOnClickListener {
            // Saves only with non-empty address text and valid region and city; otherwise the
            // click does nothing.
            if (v.editAddress.isEmpty().not() && v.spinnerState.isValid() && v.spinnerCity.isValid()) {
                viewModel.saveAddress(
                    Address(null, (v.spinnerState.selectedItem as Region).id, (v.spinnerCity.selectedItem as City).id, v.editAddress.toString(), null, null)
                )
            }
        }

        v.spinnerState.setOnItemSelectedListener(object :
            AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {
            }

            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Each region choice reloads the city list for that region's id.
                viewModel.getCities((v.spinnerState.selectedItem as Region).id)
            }
        })
        // Observers are attached before regions are requested so the first result is received.
        bindViewModel()
        viewModel.getRegions()
    }

    private fun bindViewModel() {
        viewModel.state.observe(this, {
            when {
                it.isLoading -> showLoading()
                it.isSuccess -> {
                    hideLoading()
                }
                it.isError -> {
                    hideLoading()
                    showUnexpectedErrorDialog()
                }
            }
        })

        viewModel.regions.observe(this, {
            v.spinnerState.setItems(it)
            // Preselects the last entry: five regions start on index 4.
            v.spinnerState.setSelection(it.size-1)
        })

        viewModel.cities.observe(this, {
            v.spinnerCity.setItems(it)
            v.spinnerCity.setSelection(it.size-1)
        })

        // Any save result closes the screen, with RESULT_OK for ValidationsActivity's address step.
        viewModel.save.observe(this, {
            setResult(RESULT_OK)
            finish()
        })
    }

    private fun showLoading() {
        // The form stays visible but dimmed while the overlay shows.
        v.mainLayout.alpha = 0.2f
        v.includeLoading.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        v.mainLayout.alpha = 1.0f
        v.includeLoading.visibility = View.GONE
    }
}
