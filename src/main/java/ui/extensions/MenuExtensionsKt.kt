/*
 * Tints menu icons with an SRC_ATOP color filter, either for one item or for every item.
 */
package ui.extensions

import android.graphics.PorterDuff
import android.view.Menu
import android.view.MenuItem
import androidx.core.view.forEach

fun MenuItem.tintIcon(color: Int) = apply { icon = icon?.apply { setColorFilter(color, PorterDuff.Mode.SRC_ATOP) } }

fun Menu.tintAllItems(color: Int) = forEach {
    it.tintIcon(color)
}
