/*
 * Declares one Koin viewModel factory per main screen, and each factory builds its view model when
 * a screen first asks for it. Every get() resolves by the type of the named constructor parameter
 * it fills, so renaming or retyping a parameter changes what gets resolved. Creating any of these
 * view models fails at that moment unless the modules that provide those types are also loaded.
 */
package co.com.nornevan.main

import co.com.nornevan.main.dashboard.MainNavigationViewModel
import co.com.nornevan.main.dashboard.ui.dashboard.DashboardViewModel
import co.com.nornevan.main.dashboard.ui.history.detail.HistoryDetailViewModel
import co.com.nornevan.main.dashboard.ui.history.list.HistoryViewModel
import co.com.nornevan.main.home.HomeViewModel
import co.com.nornevan.main.rating.RateAppDialogViewModel
import co.com.nornevan.main.score.ScoreViewModel
import co.com.nornevan.main.splash.SplashViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * View models of the main screens. Their repositories come from repositoryModule and the event
 * tracker from eventModule.
 */
val mainModule: Module = module {

    // viewModel keeps the instance in the requesting owner's ViewModelStore, so a rotated screen
    // gets the same instance back while a new screen gets a fresh one.
    viewModel {
        SplashViewModel(
            authDataProvider = get(),
            profileDataProvider = get()
        )
    }

    viewModel {
        HomeViewModel(
            repo = get()
        )
    }

    viewModel {
        MainNavigationViewModel(
            repo = get()
        )
    }

    viewModel {
        DashboardViewModel(
            repo = get(),
            profileRepository = get(),
            assistanceRepository = get()
        )
    }

    viewModel {
        HistoryViewModel(
            historyRepository = get()
        )
    }

    viewModel {
        HistoryDetailViewModel(
            repo = get()
        )
    }

    viewModel {
        RateAppDialogViewModel(
            persistenceDataProvider = get()
        )
    }

    // ScoreViewModel is the only view model here that takes the event tracker.
    viewModel {
        ScoreViewModel(
            profileDataProvider = get(),
            eventTracker = get(),
            persistenceDataProvider = get()
        )
    }
}
