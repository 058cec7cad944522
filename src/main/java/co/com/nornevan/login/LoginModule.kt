/*
 * Registers Koin factories for the view models behind the sign-up, login, personal data, password
 * recovery, social login and account creation screens. Each viewModel block builds an instance
 * that is kept in the requesting Android component's view model store. Each get() call resolves a
 * constructor argument by its expected type from the other modules loaded with this one.
 */
package co.com.nornevan.login

import co.com.nornevan.login.login.LoginViewModel
import co.com.nornevan.login.personal.PersonalDataViewModel
import co.com.nornevan.login.recovery.PasswordRecoveryChangeViewModel
import co.com.nornevan.login.recovery.PasswordRecoveryEnterEmailViewModel
import co.com.nornevan.login.signup.AccountCreationViewModel
import co.com.nornevan.login.signup.SignUpViewModel
import co.com.nornevan.login.social.SocialLoginViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * If a get() has no matching definition, it fails only when that view model is first requested,
 * not when this module is loaded.
 */
val loginModule: Module = module {

    viewModel {
        SignUpViewModel(
            authRepository = get(),
            eventTracker = get()
        )
    }

    viewModel {
        LoginViewModel(
            authRepository = get(),
            profileRepository = get()
        )
    }

    viewModel {
        PersonalDataViewModel(
            personalDataProvider = get(),
            profileRepository = get(),
            eventTracker = get()
        )
    }

    viewModel {
        PasswordRecoveryEnterEmailViewModel(
            loginRepo = get()
        )
    }

    viewModel {
        PasswordRecoveryChangeViewModel(
            authRepository = get()
        )
    }

    viewModel {
        SocialLoginViewModel(
            authDataProvider = get()
        )
    }

    viewModel {
        AccountCreationViewModel(
            profileRepository = get()
        )
    }

}
