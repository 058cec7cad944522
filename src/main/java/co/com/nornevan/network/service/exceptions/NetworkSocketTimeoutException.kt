/*
 * A NetworkException fixed to code 504, so isSocketTimeout is true.
 */
package co.com.nornevan.network.service.exceptions

class NetworkSocketTimeoutException(message: String?): NetworkException(NetworkException.CODE_SOCKET_TIMEOUT, message)
