/*
 * Loads regions, cities and the stored address from an AddressDataProvider and saves addresses
 * through it, publishing each result to its own LiveData. Every public method launches a coroutine
 * in viewModelScope, so each repository call is cancelled when the ViewModel is cleared. All
 * methods report through one shared state LiveData, so observers see only the status of whichever
 * call wrote last.
 */
package co.com.nornevan.profile.address

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.com.nornevan.feature.model.DataState
import co.com.nornevan.model.address.Address
import co.com.nornevan.model.address.City
import co.com.nornevan.model.address.Region
import co.com.nornevan.repository.address.AddressDataProvider
import co.com.nornevan.repository.exception.RepositoryException
import kotlinx.coroutines.launch

class AddressViewModel(private val addressRepo: AddressDataProvider) : ViewModel() {

    /**
     * Written by all four methods, so an earlier call's loading or success status can be replaced
     * by a later call's before observers react.
     */
    private val _state = MutableLiveData<DataState>()
    val state: LiveData<DataState> = _state

    private val _regions = MutableLiveData<List<Region>>()
    val regions: LiveData<List<Region>> = _regions

    private val _cities = MutableLiveData<List<City>>()
    val cities: LiveData<List<City>> = _cities

    private val _save = MutableLiveData<Address>()
    val save: LiveData<Address> = _save

    private val _address = MutableLiveData<Address>()
    val address: LiveData<Address> = _address

    fun getRegions() {
        viewModelScope.launch {
            _state.value = DataState(isLoading = true)
            try {
                // A blank entry is appended to the end of the loaded list
                _regions.value = addressRepo.getRegions().toMutableList().apply { add(Region(0, "")) }
                _state.value = DataState(isSuccess = true)
            } catch (e: RepositoryException) {
                // Only RepositoryException is caught here; on failure _regions keeps its previous
                // list, so a stale list may still be shown alongside the error state.
                _state.value = DataState(isError = true)
            }
        }
    }

    fun getCities(
        regionId: Int
    ) {
        viewModelScope.launch {
            _state.value = DataState(isLoading = true)
            try {
                // A blank entry is appended to the end of the loaded list
                _cities.value = addressRepo.getCities(regionId).toMutableList().apply { add(City(0, "")) }
                // Success is posted after the list, so observers already hold the new cities when
                // loading ends.
                _state.value = DataState(isSuccess = true)
            } catch (e: RepositoryException) {
                _state.value = DataState(isError = true)
            }
        }
    }

    fun saveAddress(address: Address) {
        viewModelScope.launch {
            _state.value = DataState(isLoading = true)
            try {
                // _save receives whatever the repository returns for the saved address, not the
                // argument passed in.
                _save.value = addressRepo.saveAddress(address)
                _state.value = DataState(isSuccess = true)
            } catch (e: RepositoryException) {
                _state.value = DataState(isError = true)
            }
        }
    }

    fun getAddress() {
        viewModelScope.launch {
            // Unlike the other methods, this sets no loading or success state, so only a failure
            // is visible through state.
            try {
                _address.value = addressRepo.getAddress()
            } catch (e: RepositoryException) {
                _state.value = DataState(isError = true)
            }
        }
    }
}
