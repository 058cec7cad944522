/*
 * Extension that loads a web image into an ImageView through Picasso, cropped to fill.
 */
package co.com.nornevan.main.dashboard.ui.dashboard.adapter

import android.widget.ImageView

import com.squareup.picasso.Picasso

fun ImageView.load(url: String) {
    // An empty URL returns early, so the view keeps whatever image it already had.
    if (url.isEmpty()) return
    Picasso.get().load(url).fit().centerCrop().into(this)
}
