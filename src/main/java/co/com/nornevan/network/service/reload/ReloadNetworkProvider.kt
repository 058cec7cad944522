/*
 * Declares the recharge operations the app layer calls, returning plain results such as the
 * providers list without the ResponseWrapper. Methods marked @Throws declare IOException for Java
 * callers.
 */
package co.com.nornevan.network.service.reload

import co.com.nornevan.network.service.loan.model.ProductCompliance
import co.com.nornevan.network.service.reload.model.NewReload
import co.com.nornevan.network.service.reload.model.NewReloadResponse
import co.com.nornevan.network.service.reload.model.Reload
import co.com.nornevan.network.service.reload.model.ReloadOffer
import co.com.nornevan.network.service.reload.model.ReloadPackageType
import co.com.nornevan.network.service.reload.model.ReloadProvider
import java.io.IOException

interface ReloadNetworkProvider {
    @Throws(IOException::class)
    suspend fun getProviders(): List<ReloadProvider>

    @Throws(IOException::class)
    suspend fun getPackagesByProvider(id: Int): List<ReloadPackageType>

    @Throws(IOException::class)
    suspend fun getOffersAmount(providerReloadCode: Int): ReloadOffer

    /**
     * This one declares no IOException, takes a userId, and its result can be null.
     */
    suspend fun doReload(reload: NewReload, userId: String): NewReloadResponse?

    @Throws(IOException::class)
    suspend fun getReload(id: Int): Reload

    @Throws(IOException::class)
    suspend fun getCompliances(): List<ProductCompliance>

    /**
     * Takes the category code as codigo.
     */
    @Throws(IOException::class)
    suspend fun getOffersPackage(codigo: String): ReloadOffer
}
