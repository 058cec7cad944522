/*
 * Contract for profile data: a cached user, a fresh fetch, a cache reset and the user's score.
 */
package co.com.nornevan.repository.profile

import co.com.nornevan.model.profile.Score
import co.com.nornevan.model.profile.User

interface ProfileDataProvider {
    fun getCachedUser(): User?
    suspend fun getUserData(forceRefresh: Boolean = false): User?
    fun invalidateCache()
    suspend fun getScore(): Score
}
