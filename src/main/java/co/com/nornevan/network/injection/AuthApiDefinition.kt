/*
 * Koin definition that creates AuthApi through provideAuthApi, whose single argument Koin resolves
 * by type.
 */
package co.com.nornevan.network.injection

import co.com.nornevan.network.service.auth.AuthApi
import org.koin.core.definition.Definition

val AuthApiDefinition: Definition<AuthApi> =
    { provideAuthApi(get()) }
