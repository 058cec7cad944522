/*
 * Registers the Koin view model factories for adding and selecting bank accounts.
 */
package co.com.nornevan.bank

import co.com.nornevan.bank.add.AddBankAccountViewModel
import co.com.nornevan.bank.select.BankAccountSelectionViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Each get() is resolved from the Koin graph when the view model is created.
 */
val bankModule = module {
    viewModel {
        AddBankAccountViewModel(get())
    }
    viewModel {
        BankAccountSelectionViewModel(get())
    }
}
