/*
 * Registers ReloadViewModel with Koin, resolving its repository, terms repository and profile
 * provider from other definitions.
 */
package co.com.nornevan.reload

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val reloadModule = module {
    viewModel<ReloadViewModel> {
        ReloadViewModel(
            repo = get(),
            termsRepository = get(),
            profileDataProvider = get()
        )
    }
}
