/*
 * Repository error raised when the server answers a call with forbidden.
 */
package co.com.nornevan.repository.exception

class ForbiddenException : RepositoryException()
