/*
 * Registers this feature's two view models with Koin, which fills each get() from other
 * definitions.
 */
package co.com.nornevan.devolutions

import co.com.nornevan.devolutions.debt.DebtSettlementViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

val devolutionsModule: Module = module {
    viewModel { DevolutionsViewModel(get()) }
    viewModel { DebtSettlementViewModel(get(), get()) }
}
