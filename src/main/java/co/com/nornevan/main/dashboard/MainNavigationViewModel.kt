/*
 * Asks the home repository whether a given version name is still available and publishes the
 * boolean through a read-only LiveData. A failure only prints its stack trace and leaves the last
 * value unchanged, so observers receive nothing.
 */
package co.com.nornevan.main.dashboard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.com.nornevan.repository.main.HomeDataProvider
import kotlinx.coroutines.launch

class MainNavigationViewModel(private val repo: HomeDataProvider) : ViewModel() {

    private val versionAvailability = MutableLiveData<Boolean>()
    val result: LiveData<Boolean> = versionAvailability

    fun checkAppVersion(versionName: String) {
        viewModelScope.launch {
            runCatching { versionAvailability.value = repo.fetchVersionAvailability(versionName) }
                .onFailure { it.printStackTrace() }
        }
    }
}
