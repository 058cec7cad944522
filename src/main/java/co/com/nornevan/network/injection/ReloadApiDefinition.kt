/*
 * Koin definition that builds ReloadApi via provideReloadApi, resolving its one argument from the
 * scope.
 */
package co.com.nornevan.network.injection

import co.com.nornevan.network.service.reload.ReloadApi
import org.koin.core.definition.Definition

internal val ReloadApiDefinition: Definition<ReloadApi> = {
    provideReloadApi(get())
}
