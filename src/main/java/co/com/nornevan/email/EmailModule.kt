/*
 * Registers a Koin module that builds the PIN validation and add-email view models, each given the
 * EmailDataProvider resolved from the container.
 */
package co.com.nornevan.email

import co.com.nornevan.email.add.AddEmailViewModel
import co.com.nornevan.email.validate.EmailPinValidationViewModel
import co.com.nornevan.repository.email.EmailDataProvider
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val emailModule = module {

    viewModel { EmailPinValidationViewModel(get<EmailDataProvider>()) }

    viewModel { AddEmailViewModel(get<EmailDataProvider>()) }
}
