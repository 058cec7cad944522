/*
 * Registers Koin factories for both terms view models, each built with one dependency resolved by
 * get().
 */
package co.com.nornevan.terms

import co.com.nornevan.terms.display.TermsViewModel
import co.com.nornevan.terms.sheet.TermsBottomSheetViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val termsModule = module {
    viewModel { TermsBottomSheetViewModel(get()) }
    viewModel { TermsViewModel(get()) }
}
