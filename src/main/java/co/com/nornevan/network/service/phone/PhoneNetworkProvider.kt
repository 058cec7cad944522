/*
 * Phone-number operations with plain arguments and results that mirror PhoneApi's endpoints; each
 * one declares IOException for network failures.
 */
package co.com.nornevan.network.service.phone

import co.com.nornevan.network.service.phone.model.PhoneNumber

import java.io.IOException

interface PhoneNetworkProvider {
    @Throws(IOException::class)
    suspend fun getPhones(): List<PhoneNumber>

    /**
     * Takes the number as a plain string, where PhoneApi.addPhone takes a string map.
     */
    @Throws(IOException::class)
    suspend fun addPhone(number: String): PhoneNumber

    @Throws(IOException::class)
    suspend fun confirm(id: Int, pin: String)

    @Throws(IOException::class)
    suspend fun setAsPrimary(id: Int)

    @Throws(IOException::class)
    suspend fun resendPin(id: Int)

    @Throws(IOException::class)
    suspend fun delete(id: Int)
}
