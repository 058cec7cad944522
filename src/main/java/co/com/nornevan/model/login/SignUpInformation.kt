/*
 * Holds sign-up input: an email and two password strings, all non-null.
 */
package co.com.nornevan.model.login

data class SignUpInformation(val email: String, val password1: String, val password2: String)
