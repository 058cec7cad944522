/*
 * Registers the two membership view models with Koin. Each get() is resolved from Koin's
 * definitions by the type of the matching constructor parameter, so the number of get() calls must
 * match each constructor.
 */
package co.com.nornevan.membership

import co.com.nornevan.membership.ui.activateMembership.MembershipActivateViewModel
import co.com.nornevan.membership.ui.activeMembership.MembershipActiveViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val membershipModule = module {
    viewModel<MembershipActiveViewModel> {
        MembershipActiveViewModel(get(), get())
    }
    viewModel<MembershipActivateViewModel> {
        MembershipActivateViewModel(
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }
}
