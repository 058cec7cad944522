/*
 * Reads remotely configured values, here the minimum valid percentage as a Float.
 */
package co.com.nornevan.repository.remoteconfig

interface RemoteConfigStorage {

    fun getMinPercentageForValid(): Float
}
