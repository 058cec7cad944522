/*
 * Lists the profile operations the app calls, mirroring ProfileApi but taking plainer parameters,
 * such as separate user fields and an IdValidationPayload. The @Throws marks tell Java callers
 * which calls may raise IOException; Kotlin itself does not check them.
 */
package co.com.nornevan.network.service.profile

import co.com.nornevan.network.service.profile.model.DevolutionsResponse
import co.com.nornevan.network.service.profile.model.DniLimit
import co.com.nornevan.network.service.profile.model.IdValidationPayload
import co.com.nornevan.network.service.profile.model.Photo
import co.com.nornevan.network.service.profile.model.ProductHistory
import co.com.nornevan.network.service.profile.model.Score
import co.com.nornevan.network.service.profile.model.User
import java.io.IOException

interface ProfileNetworkProvider {
	@Throws(IOException::class)
	suspend fun getUser(): User
	/**
	 * Every field is nullable, and how nulls are turned into the User that is sent is left to the
	 * implementation.
	 */
	@Throws(IOException::class)
	suspend fun updateUser(
		name: String?,
		surname: String?,
		bank: Int?,
		income: Int?,
		nationalId: String?,
	)
	suspend fun getDevolutions(): DevolutionsResponse
	@Throws(IOException::class)
	suspend fun getScore(): Score
	@Throws(IOException::class)
	suspend fun getProductsHistory(): List<ProductHistory>
	suspend fun checkLimit(): DniLimit
	@Throws(IOException::class)
	suspend fun sendPhotos(payload: IdValidationPayload): Photo
}
