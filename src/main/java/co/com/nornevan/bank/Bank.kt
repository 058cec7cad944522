/*
 * Provides the bank logo drawable from app resources.
 */
package co.com.nornevan.bank

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

object Bank {
    fun getLogoDrawable(ctx: Context?, bankId: Int): Drawable? {
        // A null context yields null without touching resources.
        return ctx?.let {
            return ContextCompat.getDrawable(ctx, R.drawable.ic_bank)
        }
    }
}
