/*
 * Shared base for the repository errors thrown in place of network exceptions.
 */
package co.com.nornevan.repository.exception

abstract class RepositoryException : Exception()
