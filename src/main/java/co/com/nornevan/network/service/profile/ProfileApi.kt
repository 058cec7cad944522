/*
 * Declares the profile HTTP endpoints for Retrofit. Each is a suspend call that returns a
 * Moshi-decoded model, or throws when the request or decoding fails. Paths are relative to the
 * configured base URL and end in a slash.
 */
package co.com.nornevan.network.service.profile

import co.com.nornevan.network.service.profile.model.DevolutionsResponse
import co.com.nornevan.network.service.profile.model.DniLimit
import co.com.nornevan.network.service.profile.model.Photo
import co.com.nornevan.network.service.profile.model.ProductHistory
import co.com.nornevan.network.service.profile.model.Score
import co.com.nornevan.network.service.profile.model.User
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST

interface ProfileApi {

	@GET("v1/profiles/users/")
	suspend fun getUser(): User

	/**
	 * Sends the whole User as the PATCH body; the Unit return means any response body is
	 * discarded.
	 */
	@PATCH("v1/profiles/users/")
	suspend fun updateUser(@Body user: User)

	@GET("v1/profiles/devolutions/")
	suspend fun getDevolutions(): DevolutionsResponse

	/**
	 * The score comes from the credit-line path, not the profiles path.
	 */
	@GET("v1/credit-lines/current-credit-line/")
	suspend fun getScore(): Score

	@GET("v1/profiles/history/")
	suspend fun getHistory(): List<ProductHistory>

	@GET("v1/profiles/photos/limit/")
	suspend fun checkLimit(): DniLimit

	/**
	 * The map is encoded as a flat JSON object of string fields, and the reply decodes into Photo.
	 */
	@POST("v1/profiles/photos/")
	suspend fun sendPayload(@Body body: Map<String, String>): Photo
}
