package co.com.nornevan.network.injection

import co.com.nornevan.network.service.loan.LoanNetworkProvider
import org.koin.core.definition.Definition

/**
 * The cast throws ClassCastException on resolution if provideLoanService returns another type.
 */
internal val LoanNetworkProviderDefinition: Definition<LoanNetworkProvider> = {
    provideLoanService(get()) as LoanNetworkProvider
}
