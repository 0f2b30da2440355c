package theme

import android.content.Context

/** The theme's main colour, as [ThemeColors] gives it. */
fun Context.getThemeColor(): Int = ThemeColors.getThemeColor(this)
