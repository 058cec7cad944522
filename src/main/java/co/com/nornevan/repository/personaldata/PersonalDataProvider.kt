/*
 * Declares the suspending operations that load bank and income options and submit a user's name,
 * surname, national id and optional bank and income ids.
 */
package co.com.nornevan.repository.personaldata

import co.com.nornevan.model.bank.Bank
import co.com.nornevan.model.bank.Income

interface PersonalDataProvider {

    suspend fun getBanks(forceRefresh: Boolean = true): List<Bank>

    suspend fun getIncomes(): List<Income>

    suspend fun sendData(
        name: String,
        surname: String,
        bank: Int?,
        income: Int?,
        nationalId: String
    )
}
