/*
 * Moshi models for one reload record, mapped from JSON by the @Json keys. Each Reload holds a list
 * of Loan entries, and each Loan nests a BankAccount.
 */
package co.com.nornevan.network.service.reload.model

import com.squareup.moshi.Json

/**
 * Only packet_description is nullable with a default. Under Moshi's Kotlin adapters, an absent key
 * gives the empty string, while an explicit null stays null.
 */
data class Reload(
    @Json(name="accreditation_date") val accreditation_date: String,
    @Json(name="number") val number: String,
    @Json(name="provider_name") val provider_name: String,
    @Json(name="recharge_type") val recharge_type: String,
    @Json(name="value") val value: Float,
    @Json(name="loans") val loans: List<Loan>,
    @Json(name="state") val state: Int,
    @Json(name="packet_description") val packet_description: String? = ""
)
{
    /**
     * One element of the loans array. Its bank account is read from the bank_account_data key, not
     * bank_account.
     */
    data class Loan(
        @Json(name="id") val id: String,
        @Json(name="bank_account_data") val bank_account: BankAccount,
        @Json(name="state") val state: Int,
        @Json(name="installments") val installments: Int,
        @Json(name="amount") val amount: Int,
        @Json(name="interest") val interest: Float,
        @Json(name="expiry_date") val expiry_date: String,
        @Json(name="accreditation_date") val accreditation_date: String,
        @Json(name="tna") val tna: Float,
        @Json(name="tnm") val tnm: Float,
        @Json(name="tna_usury") val tna_usury: Float,
        @Json(name="cftna") val cftna: Float,
        @Json(name="tea") val tea: Float
    )

    /**
     * The JSON keys bank_name and last_4 are read into name and number.
     */
    data class BankAccount(
        @Json(name="id") val id: String,
        @Json(name="bank_name") val name: String,
        @Json(name="last_4") val number: String
    )
}
