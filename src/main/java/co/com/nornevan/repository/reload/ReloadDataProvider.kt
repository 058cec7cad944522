/*
 * Contract for mobile reloads: list providers and their package types, fetch offers by package
 * code or by provider reload code, check product compliance, and perform a reload for a user,
 * returning its result.
 */
package co.com.nornevan.repository.reload

import co.com.nornevan.model.product.OperationResult
import co.com.nornevan.model.reload.NewReload
import co.com.nornevan.model.reload.ReloadOffer
import co.com.nornevan.model.reload.ReloadPackageType
import co.com.nornevan.model.reload.ReloadProductCompliance
import co.com.nornevan.model.reload.ReloadProvider

interface ReloadDataProvider {
    suspend fun getPackagesByProvider(id: Int): List<ReloadPackageType>
    suspend fun getProviders(): List<ReloadProvider>
    suspend fun getOffersPackage(codigo: String): ReloadOffer
    suspend fun getOffersAmount(providerReloadCode: Int): ReloadOffer
    suspend fun doReload(reload: NewReload, userId: String): OperationResult
    suspend fun getCompliance(): ReloadProductCompliance
}
