package co.com.nornevan.network.injection

import co.com.nornevan.network.service.membership.MembershipNetworkProvider
import org.koin.core.definition.Definition

/**
 * A ClassCastException surfaces here if provideMembershipService returns something other than
 * MembershipNetworkProvider.
 */
internal val MembershipNetworkProviderDefinition: Definition<MembershipNetworkProvider> = {
    provideMembershipService(get()) as MembershipNetworkProvider
}
