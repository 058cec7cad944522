/*
 * Remote Config key that RemoteConfigStorageImp reads for the minimum valid percentage.
 */
package co.com.nornevan.repository.remoteconfig

const val REMOTE_CONFIG_MIN_PERCENTAGE_FOR_VALID = "min_percentage_for_valid"
