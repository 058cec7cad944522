/*
 * Koin definition that builds LoanNetworkProvider via provideLoanService, with Koin resolving its
 * single argument by type.
 */
package co.com.nornevan.network.injection

import co.com.nornevan.network.service.loan.LoanNetworkProvider
import org.koin.core.definition.Definition

internal val LoanNetworkProviderDefinition: Definition<LoanNetworkProvider> = {
    provideLoanService(get())
}
