/*
 * Registers seven view models with Koin, each built on request with every constructor argument
 * resolved by type from the graph.
 */
package co.com.nornevan.profile

import co.com.nornevan.profile.address.AddressViewModel
import co.com.nornevan.profile.bank.BanksViewModel
import co.com.nornevan.profile.email.EmailsViewModel
import co.com.nornevan.profile.password.ChangePasswordViewModel
import co.com.nornevan.profile.personal.YourDataViewModel
import co.com.nornevan.profile.phone.PhonesViewModel
import co.com.nornevan.profile.phone.ValidatePhoneViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Load this together with modules providing each get() dependency, or resolution fails when that
 * view model is first requested.
 */
val profileModule = module {
    viewModel { EmailsViewModel(get()) }
    viewModel { BanksViewModel(get()) }
    viewModel { ChangePasswordViewModel(get(), get()) }
    // Each get() fills one constructor parameter, typed from that position.
    viewModel { YourDataViewModel(get(), get(), get()) }
    viewModel { PhonesViewModel(get()) }
    viewModel { ValidatePhoneViewModel(get()) }
    viewModel { AddressViewModel(get()) }
}
