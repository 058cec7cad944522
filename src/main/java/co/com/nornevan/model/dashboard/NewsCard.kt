/*
 * Pairs an identifier with an image URL for dashboard cards.
 */
package co.com.nornevan.model.dashboard

data class NewsCard(
        val id: String,
        val imgUrl: String
)
