/*
 * Holds one onboarding step's text, its number and optional foreground and background images.
 */
package co.com.nornevan.feature.ui.fragment

import android.graphics.drawable.Drawable

data class OnBoardDialogItem(
    val text: String,
    val stepNumber: Int,
    val drawable: Drawable?,
    val backgroundDrawable: Drawable?
)
