/*
 * Immutable product snapshot; every field defaults to none or zero.
 */
package co.com.nornevan.main.dashboard

data class ProductState(val hasProducts: Boolean = false, val isOverdue: Boolean = false, val assistanceAmount: Int = 0)
