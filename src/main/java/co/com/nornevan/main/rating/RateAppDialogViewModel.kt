/*
 * Stores the rating popup flags and turns a star rating into a Boolean choice between the store
 * and the thanks screen.
 */
package co.com.nornevan.main.rating

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.com.nornevan.repository.persistence.PersistenceDataProvider

class RateAppDialogViewModel(private val persistenceDataProvider: PersistenceDataProvider) : ViewModel() {

    private val _toPlayStore = MutableLiveData<Boolean>()
    val toPlayStore: LiveData<Boolean> = _toPlayStore

    fun doNotShowRatePopup() {
        persistenceDataProvider.showRateAppFlag = false
    }

    fun rate(value: Float) {
        persistenceDataProvider.hasRatedAppFlag = true
        // Only exactly 5 stars gives true; 4.5, for example, gives false, which shows the thanks
        // layout.
        if (value == 5f) _toPlayStore.value = true
        else _toPlayStore.value = false
    }

}
