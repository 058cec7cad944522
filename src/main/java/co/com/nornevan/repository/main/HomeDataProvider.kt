package co.com.nornevan.repository.main

/**
 * Implemented by HomeRepository, which passes the check to the network.
 */
interface HomeDataProvider {

    /**
     * Checks if client has current version
     */
    suspend fun fetchVersionAvailability(versionName: String): Boolean
}
