/*
 * Lets the user pick a region and a city, type an address, and save it through AddressViewModel.
 * Regions load when the screen starts, and each region choice loads that region's cities. A valid
 * form on continue sends a new Address to saveAddress, and the save result closes the screen.
 * Loading and error states drive a dimmed overlay and an error dialog.
 */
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
    private lateinit var binding: ActivityAddressAddBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAddressAddBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init(findToolbar(),getString(R.string.edit_address))

        binding.btnContinue.setOnClickListener {
            // Saves only when the address field is filled and both spinners pass isValid;
            // otherwise the tap does nothing.
            if (binding.editAddress.isEmpty().not() && binding.spinnerState.isValid() && binding.spinnerCity.isValid()) {
                viewModel.saveAddress(
                    Address(null, (binding.spinnerState.selectedItem as Region).id, (binding.spinnerCity.selectedItem as City).id, binding.editAddress.toString(), null, null)
                )
            }
        }

        binding.spinnerState.setOnItemSelectedListener(object :
            AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {
            }

            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Each new region selection, including the one made after the regions arrive,
                // reloads the city list for that region's id.
                viewModel.getCities((binding.spinnerState.selectedItem as Region).id)
            }
        })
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
            binding.spinnerState.setItems(it)
            // Preselects the last region, which also makes the listener above fetch that region's
            // cities.
            binding.spinnerState.setSelection(it.size-1)
        })

        viewModel.cities.observe(this, {
            binding.spinnerCity.setItems(it)
            binding.spinnerCity.setSelection(it.size-1)
        })

        // Any save result closes the screen, with RESULT_OK for ValidationsActivity's address step.
        viewModel.save.observe(this, {
            setResult(RESULT_OK)
            finish()
        })
    }

    private fun showLoading() {
        // Dims the form to 20% opacity while the loading overlay is shown; hideLoading restores
        // full opacity.
        binding.mainLayout.alpha = 0.2f
        binding.includeLoading.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        binding.mainLayout.alpha = 1.0f
        binding.includeLoading.visibility = View.GONE
    }
}
