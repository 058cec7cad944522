/*
 * Koin definition that builds MembershipApi via provideMembershipApi, resolving its one argument
 * from the scope.
 */
package co.com.nornevan.network.injection

import co.com.nornevan.network.service.membership.MembershipApi
import org.koin.core.definition.Definition

internal val MembershipApiDefinition: Definition<MembershipApi> = {
    provideMembershipApi(get())
}
