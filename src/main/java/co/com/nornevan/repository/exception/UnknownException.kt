/*
 * Repository error for network failures that are neither bad request nor forbidden.
 */
package co.com.nornevan.repository.exception

class UnknownException : RepositoryException()
