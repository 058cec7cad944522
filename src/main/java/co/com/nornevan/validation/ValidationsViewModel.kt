/*
 * Keeps the remaining validation flags for ValidationsActivity across configuration changes.
 * setValidations replaces the whole ProductCompliance and emits it to observers, while
 * currentCompliance reads the last value, which stays null until the first set.
 */
package co.com.nornevan.validation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.com.nornevan.model.product.ProductCompliance
import co.com.nornevan.repository.profile.ProfileDataProvider

internal class ValidationsViewModel(
    private val profileRepository: ProfileDataProvider
) : ViewModel() {

    private val _pendingValidations = MutableLiveData<ProductCompliance>()
    val pendingValidations: LiveData<ProductCompliance> get() = _pendingValidations

    fun setValidations(compliance: ProductCompliance) {
        _pendingValidations.value = compliance
    }

    val currentCompliance get() = _pendingValidations.value
}
