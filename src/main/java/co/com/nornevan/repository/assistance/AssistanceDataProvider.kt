/*
 * Contract for loading assistance entries and their terms text.
 */
package co.com.nornevan.repository.assistance

import co.com.nornevan.model.assistance.Assistance

interface AssistanceDataProvider {
    suspend fun getAssistance(): List<Assistance>
    suspend fun getTerms(): String
}
