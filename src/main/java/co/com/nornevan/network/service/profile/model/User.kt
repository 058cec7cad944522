package co.com.nornevan.network.service.profile.model

import co.com.nornevan.network.service.bank.model.Bank
import co.com.nornevan.network.service.bank.model.Income
import com.squareup.moshi.Json

/**
 * User data class.
 * Represents a user
 *
 * @property id id of the user
 * @property firstName first name of the user
 * @property lastName last name of the user
 * @property email email of the user
 * @property nationalId user national ID
 * @property phone phone of the user
 * @property bankId bank ID of the user bank
 * @property incomeId income ID of the user
 */
data class User(
    @Json(name = "id")
    val id: Int? = null,
    @Json(name = "first_name")
    val firstName: String = "",
    @Json(name = "email")
    val email: String? = null,
    @Json(name = "last_name")
    val lastName: String = "",
    @Json(name = "bank")
    val bankId: Int? = null,
    @Json(name = "income")
    val incomeId: Int? = null,
    @Json(name = "national_id")
    val nationalId: String = "",
    @Json(name = "phone")
    val phone: String = "",
    @Json(name = "is_complete")
    val isComplete: Boolean = false,
    @Json(name = "bank_data")
    val bankData: Bank? = null,
    @Json(name = "income_data")
    val incomeData: Income? = null
)
