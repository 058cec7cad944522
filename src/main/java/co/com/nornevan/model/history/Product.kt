/*
 * Holds one product with its type, state, amount, installment schedule, optional bank account and
 * rate figures; only date, type, state, amount, installments and accreditationDate must be given.
 */
package co.com.nornevan.model.history

import co.com.nornevan.model.profile.BankAccount

import java.io.Serializable

/**
 * Data-class equality compares type and state by reference, since those classes don't override
 * equals.
 */
data class Product(val id: Int? = null,
                   val date: String,
                   val type: ProductType,
                   val state: ProductState,
                   val amount: Float,
                   val installments: Int,
                   val installmentSet: List<ProductInstallment> = emptyList(),
                   val bankAccount: BankAccount? = null,
                   val accreditationDate: String,
                   val interest: String? = null,
                   val total: String? = null,
                   val cftna: Float? = null,
                   val tna: Float? = null,
                   val tnm: Float? = null,
                   val tea: Float? = null,
                   val tnaMoratory: Float? = null,
                   val tnaUsury: Float? = null) : Serializable
