/*
 * Asks HomeDataProvider whether a given version name is still available and publishes the Boolean
 * answer through result, which HomeActivity observes.
 */
package co.com.nornevan.main.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.com.nornevan.repository.main.HomeDataProvider
import kotlinx.coroutines.launch

class HomeViewModel(private val repo: HomeDataProvider) : ViewModel() {

    private val versionAvailability = MutableLiveData<Boolean>()
    val result: LiveData<Boolean> = versionAvailability

    fun checkAppVersion(versionName: String) {
        viewModelScope.launch {
            try {
                val result = repo.fetchVersionAvailability(versionName)
                versionAvailability.value = result
            } catch (error: Throwable) {
                error.printStackTrace()
            }
        }
    }
}
