/*
 * Registers Koin factories for both screens' view models, and each one gets its dependency from
 * get().
 */
package co.nornevan.assistance.ui

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val assistanceModule = module {

    viewModel { AssistanceViewModel(get()) }

    viewModel { TycAssistanceViewModel(get()) }

}
