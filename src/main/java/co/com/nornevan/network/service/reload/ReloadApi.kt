/*
 * Retrofit declarations for the recharge endpoints: providers, package categories per provider,
 * offers by provider or by category code, creating a recharge and reading it back, and
 * compliances. Every call suspends. Only getProviders is wrapped in ResponseWrapper, and the
 * others return the body type directly.
 */
package co.com.nornevan.network.service.reload

import co.com.nornevan.network.service.ResponseWrapper
import co.com.nornevan.network.service.loan.model.ProductCompliance
import co.com.nornevan.network.service.reload.model.NewReload
import co.com.nornevan.network.service.reload.model.NewReloadResponse
import co.com.nornevan.network.service.reload.model.Reload
import co.com.nornevan.network.service.reload.model.ReloadOffer
import co.com.nornevan.network.service.reload.model.ReloadPackageType
import co.com.nornevan.network.service.reload.model.ReloadProvider
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ReloadApi {
    @GET("v1/recharges/providers/")
    suspend fun getProviders(): ResponseWrapper<List<ReloadProvider>>

    /**
     * The provider id fills the path segment.
     */
    @GET("v1/recharges/providers/{id}/category_packages_operator/")
    suspend fun getPackagesByOperator(@Path("id") id: Int) : List<ReloadPackageType>

    @GET("v1/offers/recharges/reload")
    suspend fun getOffersAmount(@Query("provider") id: Int) : ReloadOffer

    /**
     * The code is sent as the category_code query parameter.
     */
    @GET("v1/offers/recharges/packet")
    suspend fun getOffersPackage(@Query("category_code") categoryCode: String) : ReloadOffer

    /**
     * The NewReload body is serialized as the request body.
     */
    @POST("v1/recharges/recharges/")
    suspend fun doReload(@Body newReload: NewReload): NewReloadResponse

    @GET("v1/recharges/recharges/{id}/")
    suspend fun getReload(@Path("id") id: Int): Reload

    @GET("v1/recharges/compliances/")
    suspend fun getCompliances() :  List<ProductCompliance>
}
