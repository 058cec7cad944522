/*
 * Sealed result carrying a message; isSuccess and isError test which subclass the instance is.
 */
package co.com.nornevan.model.product

sealed class OperationResult(val message: String = "") {
    val isSuccess: Boolean
        get() = this is Success

    class Success(message: String) : OperationResult(message)

    val isError: Boolean
        get() = this is Error

    class Error(message: String) : OperationResult(message)
}
