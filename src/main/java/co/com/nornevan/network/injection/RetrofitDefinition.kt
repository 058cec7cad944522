/*
 * Koin definition that builds Retrofit via provideRetrofit from one resolved dependency and a
 * fixed base URL.
 */
package co.com.nornevan.network.injection

import org.koin.core.definition.Definition
import retrofit2.Retrofit

internal val RetrofitDefinition: Definition<Retrofit> =  {
    provideRetrofit(get(), "https://api.lender.example/")
}
