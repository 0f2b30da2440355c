/*
 * Gives a screen its colours: primary is read from the theme through ThemeColors on each access,
 * while secondary and accent are fixed values.
 */
package theme

import android.content.Context
import android.graphics.Color
import androidx.fragment.app.Fragment

/** The theme's colours for a screen, by role. */
class ThemePalette(private val context: Context) {
    val primaryColor: Int get() = ThemeColors.getPrimaryColor(context)
    fun primaryColor(): Int = primaryColor
    fun secondaryColor(): Int = Color.DKGRAY
    fun accentColor(): Int = Color.rgb(0xE5, 0x39, 0x35)
}

fun themeOf(fragment: Fragment) = ThemePalette(fragment.requireContext())
