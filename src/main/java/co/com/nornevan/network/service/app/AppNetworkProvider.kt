/*
 * Abstraction that reports whether an app version name is available over the network.
 */
package co.com.nornevan.network.service.app

interface AppNetworkProvider {

    suspend fun fetchNetworkVersion(versionName: String): Boolean
}
