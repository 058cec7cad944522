/*
 * Contract for suspending reads of the product history, a product's detail and a reload's detail.
 */
package co.com.nornevan.repository.history

import co.com.nornevan.model.history.Product
import co.com.nornevan.model.reload.Reload

interface HistoryDataProvider {
    suspend fun getProducts(): List<Product>
    suspend fun getProductDetail(id: Int): Product
    suspend fun getReloadDetail(id: Int): Reload
}
