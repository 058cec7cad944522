/*
 * Snapshot of an operation's status flags plus an optional message and field.
 */
package co.com.nornevan.feature.model

data class DataState(
    val isSuccess: Boolean = false,
    val isError: Boolean = false,
    val isLoading: Boolean = false,
    val message: String? = null,
    val field: String? = null
)
