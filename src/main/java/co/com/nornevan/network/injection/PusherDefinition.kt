/*
 * Koin definition that returns a Pusher client from providePusher, which takes no dependencies
 * from the container.
 */
package co.com.nornevan.network.injection

import com.pusher.client.Pusher
import org.koin.core.definition.Definition

val PusherDefinition: Definition<Pusher> =
    { providePusher() }
