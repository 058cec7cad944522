/*
 * Serializable bank whose toString shows the name, or empty text when the name is null.
 */
package co.com.nornevan.model.bank

import java.io.Serializable

data class Bank(
    val id: Int? = null,
    val name: String?
) : Serializable {
    override fun toString(): String {
        return name ?: ""
    }
}
