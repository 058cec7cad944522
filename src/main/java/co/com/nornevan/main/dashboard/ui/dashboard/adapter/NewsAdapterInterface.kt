/*
 * Callback the adapter invokes with the Card whose image was tapped.
 */
package co.com.nornevan.main.dashboard.ui.dashboard.adapter

interface NewsAdapterInterface {
    fun onNewsClick(card: Card)
}
