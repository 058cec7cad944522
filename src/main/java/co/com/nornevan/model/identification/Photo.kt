/*
 * Pairs a photo state with up to two optional image strings.
 */
package co.com.nornevan.model.identification

data class Photo(
    val state: PhotoState,
    val img1: String? = null,
    val img2: String? = null
)
