/*
 * Declares the suspending contract for loading all devolutions and the overdue ones.
 */
package co.com.nornevan.repository.devolutions

import co.com.nornevan.model.devolutions.Devolution

interface DevolutionsDataProvider {

    suspend fun getDevolutions(): List<Devolution>
    suspend fun getOverdueDevolutions(): List<Devolution>
}
