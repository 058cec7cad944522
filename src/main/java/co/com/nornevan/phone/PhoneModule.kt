/*
 * Declares a Koin module that supplies the two phone-flow view models.
 */
package co.com.nornevan.phone

import co.com.nornevan.phone.add.AddPhoneViewModel
import co.com.nornevan.phone.pin.PhoneVerificationViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val phoneModule = module {
    viewModel { AddPhoneViewModel(get()) }
    // Both arguments are resolved by type with get(), from definitions elsewhere.
    viewModel { PhoneVerificationViewModel(get(), get()) }
}
