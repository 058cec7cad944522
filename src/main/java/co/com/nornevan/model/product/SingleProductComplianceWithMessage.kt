/*
 * Serializable pair of a not-valid flag, default false, and an optional message.
 */
package co.com.nornevan.model.product

import java.io.Serializable

data class SingleProductComplianceWithMessage(
        val notValid: Boolean = false,
        val message: String?
) : Serializable
