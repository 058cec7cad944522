/*
 * Serializable return summary mapping Int keys to per-bank breakdowns; total stays mutable.
 */
package co.com.nornevan.model.devolutions

import java.io.Serializable

data class Devolution(
    var total: Float,
    val installmentsByBank: Map<Int, DevolutionByBank>,
    val expirationDate: String
)
    : Serializable
