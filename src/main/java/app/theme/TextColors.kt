/*
 * Resolves the theme's textColorPrimary to a colour int.
 */
package app.theme

import android.content.Context
import android.util.TypedValue
import androidx.core.content.ContextCompat

/** The theme's primary text colour. */
val Context.textColor: Int
    get() {
        val value = TypedValue()
        theme.resolveAttribute(android.R.attr.textColorPrimary, value, true)
        // A referenced resource is loaded by its id; an inline colour is read from data.
        return if (value.resourceId != 0) ContextCompat.getColor(this, value.resourceId) else value.data
    }
