/*
 * Holds a first name, last name and dni as one Serializable value.
 */
package co.com.nornevan.dni.scan.model

import java.io.Serializable

data class User(val firstName: String, val lastName: String, val dni: String) : Serializable
