package theme

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import androidx.core.content.ContextCompat

/** Colours of the app's theme, read from the screen's theme (colorPrimary…) with plain fallbacks. */
object ThemeColors {

    private fun attr(context: Context, attr: Int, fallback: Int): Int {
        val value = TypedValue()
        return if (context.theme.resolveAttribute(attr, value, true)) {
            if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
        } else fallback
    }

    fun getPrimaryColor(context: Context): Int = attr(context, androidx.appcompat.R.attr.colorPrimary, Color.DKGRAY)

    fun getTintColor(context: Context): Int = Color.WHITE

    fun backgroundColor(context: Context): Int = attr(context, android.R.attr.colorBackground, Color.WHITE)

    fun iconColor(context: Context): Int = getTintColor(context)

    fun toolbarColor(context: Context): Int = getPrimaryColor(context)

    fun toolbarIconColor(context: Context): Int = getTintColor(context)

    fun toolbarTintColor(context: Context): Int = getTintColor(context)

    /** The resource of the theme's window background (a colour or drawable), for rows drawn on it. */
    @JvmStatic
    fun getBackgroundRes(context: Context): Int {
        val value = TypedValue()
        return if (context.theme.resolveAttribute(android.R.attr.windowBackground, value, true) && value.resourceId != 0)
            value.resourceId else android.R.color.white
    }

    /** The colour of text on the primary colour. */
    fun getPrimaryTextColor(context: Context): Int = Color.WHITE
    /** The theme's main colour (toolbars of secondary screens). */
    fun getThemeColor(context: Context): Int = getPrimaryColor(context)
}
