/*
 * Serializable assistance entry in which every field has a default, so an instance can be built
 * with no arguments.
 */
package co.com.nornevan.model.assistance

import java.io.Serializable

data class Assistance(
    val title: String = "",
    val description: String = "",
    val icon: String? = null,
    val limit: String? = null,
    val amountPerMembership: Int = 1,
    val phone: String = "",
): Serializable
