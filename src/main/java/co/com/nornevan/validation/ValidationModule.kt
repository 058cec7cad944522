/*
 * Registers ValidationsViewModel with Koin, resolving its one constructor dependency through
 * get().
 */
package co.com.nornevan.validation

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val validationModule = module {
    viewModel { ValidationsViewModel(get()) }
}
