/*
 * Per-bank return group whose installment list and total can change after construction.
 */
package co.com.nornevan.model.devolutions

import java.io.Serializable

data class DevolutionByBank(
    val bankName: String,
    val bankLast4: String,
    val installments: MutableList<DevolutionInstallment>,
    var total: Float
): Serializable
