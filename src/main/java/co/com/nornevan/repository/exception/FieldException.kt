/*
 * Repository error naming the rejected field and its server message.
 */
package co.com.nornevan.repository.exception

class FieldException(val field: String, val errorMessage: String) : RepositoryException()
