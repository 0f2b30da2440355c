package extensions

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import androidx.core.view.ViewCompat
import theme.ThemeColors

/** The app's theme colour. */
fun Context.getThemeColor(): Int = ThemeColors.getThemeColor(this)

/** Tints the view's background with [color]. */
fun View.setBackgroundTint(color: Int) = ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(color))
