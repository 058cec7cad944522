/*
 * Koin definition that builds MembershipNetworkProvider via provideMembershipService, taking its
 * single argument from the Koin scope by type.
 */
package co.com.nornevan.network.injection

import co.com.nornevan.network.service.membership.MembershipNetworkProvider
import org.koin.core.definition.Definition

internal val MembershipNetworkProviderDefinition: Definition<MembershipNetworkProvider> = {
    provideMembershipService(get())
}
