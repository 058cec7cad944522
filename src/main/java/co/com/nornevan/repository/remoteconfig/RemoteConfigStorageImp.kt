/*
 * Reads the minimum valid percentage from Firebase Remote Config as a long and returns it as a
 * Float.
 */
package co.com.nornevan.repository.remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class RemoteConfigStorageImp(private val instance: FirebaseRemoteConfig) : RemoteConfigStorage {
    init {
        // The returned task is not awaited, so early reads see previously active or default
        // values.
        instance.fetchAndActivate()
    }

    override fun getMinPercentageForValid() = instance.getLong(REMOTE_CONFIG_MIN_PERCENTAGE_FOR_VALID)
        .toFloat()
}
