/*
 * Registers a Koin module that builds three view models, each taking its dependencies from the
 * container with get() when it is created.
 */
package co.com.nornevan.loan

import co.com.nornevan.feature.EventTracker
import co.com.nornevan.loan.configuration.LoanConfigurationViewModel
import co.com.nornevan.loan.signature.SignatureViewModel
import co.com.nornevan.repository.loan.LoanDataProvider
import co.com.nornevan.repository.membership.MembershipDataProvider
import co.com.nornevan.repository.persistence.PersistenceDataProvider
import co.com.nornevan.repository.profile.ProfileDataProvider
import co.com.nornevan.repository.terms.TermsDataProvider
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Koin needs modules that define every requested provider and EventTracker, or creating these view
 * models fails.
 */
val loanModule = module {
    viewModel {
        // Arguments are passed by position, so their order must follow the LoanViewModel
        // constructor.
        LoanViewModel(
            get<LoanDataProvider>(),
            get<MembershipDataProvider>(),
            get<PersistenceDataProvider>(),
            get<TermsDataProvider>(),
            get<ProfileDataProvider>(),
            get<EventTracker>()
        )
    }
    // This view model and the one below resolve only the LoanDataProvider binding.
    viewModel {
        LoanConfigurationViewModel(
            get<LoanDataProvider>()
        )
    }
    viewModel {
        SignatureViewModel(
            get<LoanDataProvider>()
        )
    }
}
