/*
 * Immutable value holding the image URL shown by one news card.
 */
package co.com.nornevan.main.dashboard.ui.dashboard.adapter

data class Card(val imageUrl: String)
