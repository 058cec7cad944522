/*
 * Holds one recharge with its loan terms and bank details as an immutable value; being
 * Serializable, it can be written with Java serialization only if RechargeType is serializable
 * too.
 */
package co.com.nornevan.model.reload

import java.io.Serializable

data class Reload(
    val number: String,
    val provider: String,
    val type: RechargeType,
    val amount: Float,
    val total: Float,
    val expirationDate: String,
    val loanId: String,
    val installments: Int,
    val capital: Float? = null,
    val interest: Float? = null,
    val cftna: Float? = null,
    val tna: Float? = null,
    val tnm: Float? = null,
    val tea: Float? = null,
    val tnaUsury: Float? = null,
    val tnaMoratory: Float? = null,
    val bankName: String,
    val bankId: String,
    val bankLast4: String,
    val packetDescription: String? = ""
) : Serializable
