/*
 * Holds the id, texts, state string and an attached serializable object for one radio option.
 */
package co.com.nornevan.feature.ui.radio

import java.io.Serializable

class RadioItem(
    val id: String,
    val title: String,
    val subtitle: String,
    val state: String,
    val obj: Serializable
)
