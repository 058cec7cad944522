/*
 * Shows the user's saved address and opens AddAddressActivity when the address block is tapped.
 * The address is fetched again in every onResume, so it refreshes after returning from the add
 * screen. The loading overlay stays up until either an address or an error arrives.
 */
package co.com.nornevan.profile.address

import android.content.Intent
import android.os.Bundle
import android.view.View
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.profile.R
import co.com.nornevan.profile.databinding.ActivityAddressBinding
import org.koin.androidx.viewmodel.ext.android.viewModel

class AddressActivity : MoniActivity() {

    private val viewModel by viewModel<AddressViewModel>()
    private lateinit var binding: ActivityAddressBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAddressBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init(findToolbar(),getString(R.string.edit_address))

        binding.layoutAddress.setOnClickListener {
            startActivity(Intent(this, AddAddressActivity::class.java))
        }

        bindViewModel()
    }

    override fun onResume() {
        super.onResume()
        showLoading()
        viewModel.getAddress()
    }

    private fun bindViewModel() {
        // Only errors are handled here; loading and success states are ignored, and the address
        // observer below is what hides the overlay.
        viewModel.state.observe(this, {
            when {
                it.isError -> {
                    hideLoading()
                    showUnexpectedErrorDialog()
                }
            }
        })
        viewModel.address.observe(this, {
            binding.lblAddress.text = it.direccion
            binding.lblCity.text = it.cityName.toString()
            binding.lblPostalCode.text = it.regionName.toString()
            hideLoading()
        })
    }

    private fun showLoading() {
        // Unlike the add screen, this hides the address block fully rather than dimming it.
        binding.layoutAddress.alpha = 0.0f
        binding.includeLoading.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        binding.layoutAddress.alpha = 1.0f
        binding.includeLoading.visibility = View.GONE
    }
}
