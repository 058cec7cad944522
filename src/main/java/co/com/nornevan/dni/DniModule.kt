/*
 * Registers a Koin view model factory that builds IdValidationViewModel from two injected
 * dependencies.
 */
package co.com.nornevan.dni

import co.com.nornevan.dni.ui.IdValidationViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val dniModule = module {
    viewModel { IdValidationViewModel(get(), get()) }
}
