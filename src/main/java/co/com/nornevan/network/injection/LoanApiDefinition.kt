/*
 * Koin definition that builds LoanApi via provideLoanApi, with its argument resolved by Koin.
 */
package co.com.nornevan.network.injection

import co.com.nornevan.network.service.loan.LoanApi
import org.koin.core.definition.Definition

internal val LoanApiDefinition: Definition<LoanApi> = {
    provideLoanApi(get())
}
