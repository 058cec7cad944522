/*
 * Koin definition that builds ApiAuthStorage with provideAuthStorage, whose two arguments Koin
 * resolves from the container by their inferred types.
 */
package co.com.nornevan.network.injection

import co.com.nornevan.network.persistence.ApiAuthStorage
import org.koin.core.definition.Definition

val ApiAuthStorageDefinition: Definition<ApiAuthStorage> =
    { provideAuthStorage(get(), get()) }
