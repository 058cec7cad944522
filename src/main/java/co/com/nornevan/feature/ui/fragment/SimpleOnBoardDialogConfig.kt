/*
 * Holds the image, title, subtitle and button text for a simple onboarding dialog.
 */
package co.com.nornevan.feature.ui.fragment

import android.graphics.drawable.Drawable

data class SimpleOnBoardDialogConfig(
    val imgResource: Drawable?, val title: String, val subtitle: String,
    val btnText: String
)
