/*
 * Fetches the user profile and score through the network provider and keeps the last built user in
 * memory, so later getUserData calls skip the network unless forceRefresh is set. getCachedUser
 * only reads that field, so it returns null until a fetch succeeds or after invalidateCache. Both
 * fetches log any NetworkException to Crashlytics and rethrow it as a FieldException,
 * ForbiddenException or UnknownException.
 */
package co.com.nornevan.repository.profile

import co.com.nornevan.model.profile.Score
import co.com.nornevan.model.profile.User
import co.com.nornevan.network.service.exceptions.NetworkException
import co.com.nornevan.network.service.profile.ProfileNetworkProvider
import co.com.nornevan.repository.exception.FieldException
import co.com.nornevan.repository.exception.ForbiddenException
import co.com.nornevan.repository.exception.UnknownException

import com.google.firebase.crashlytics.FirebaseCrashlytics

class ProfileRepository(
    private val profileNetworkProvider: ProfileNetworkProvider,
) : ProfileDataProvider {

    /**
     * Last user built by getUserData; null means no fetch has succeeded since creation or since
     * invalidateCache.
     */
    private var user: User? = null

    override fun getCachedUser(): User? {
        return user
    }

    override suspend fun getUserData(forceRefresh: Boolean): User {
        try {
            if (user == null || forceRefresh) {
                with(profileNetworkProvider.getUser()) {
                    // A null email from the network is stored as an empty string.
                    user = User(
                        id,
                        firstName,
                        lastName,
                        nationalId,
                        isComplete,
                        email ?: ""
                    )
                }
            }
            // The branch above either assigned user or threw, so it is non-null here.
            return user!!
        } catch (e: NetworkException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)

            // A bad request carries a field-level error, split into the key and value that
            // FieldException takes.
            if (e.isBadRequest()) {
                val (key, value) = e.getErrorAsKeyValue()
                throw FieldException(key, value)
            } else if (e.isForbidden()) {
                throw ForbiddenException()
            } else {
                throw UnknownException()
            }
        }
    }

    override fun invalidateCache() {
        user = null
    }

    override suspend fun getScore(): Score {
        try {
            with(profileNetworkProvider.getScore()) {
                return Score(state)
            }
        } catch (e: NetworkException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)

            if (e.isBadRequest()) {
                val (key, value) = e.getErrorAsKeyValue()
                throw FieldException(key, value)
            } else if (e.isForbidden()) {
                throw ForbiddenException()
            } else {
                throw UnknownException()
            }
        }
    }
}
