/*
 * Implements AppNetworkProvider by calling AppApi and returning only the available flag of its
 * response.
 */
package co.com.nornevan.network.service.app

class AppService(
    private val api: AppApi
): AppNetworkProvider {

    override suspend fun fetchNetworkVersion(versionName: String): Boolean {
        return api.fetchVersionAvailability(versionName).available
    }
}
