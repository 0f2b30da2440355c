/*
 * Holds small View, TabLayout and Context helpers: a typed tab-selection callback read from each
 * tab's tag, a nullable cast of layout params, string lookup by resource name, and visibility
 * toggles.
 */
package ui.extensions

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.widget.RelativeLayout
import com.google.android.material.tabs.TabLayout

fun <T> TabLayout.addTabSelectedListener(func: (T) -> Unit) = object : TabLayout.OnTabSelectedListener {
    // The cast is unchecked, so a tag that is not a T fails where func uses it.
    override fun onTabSelected(tab: TabLayout.Tab) = func(tab.tag as T)

    override fun onTabUnselected(tab: TabLayout.Tab) {}

    override fun onTabReselected(tab: TabLayout.Tab) {}
}.also {
    addOnTabSelectedListener(it)
}

val View.relativeLayoutParams get() = layoutParams as? RelativeLayout.LayoutParams

fun Context.getStringOrDefault(stringKey: String, placeholder: String = "") = try {
    // getIdentifier returns 0 when no name matches, and getString(0) throws NotFoundException,
    // which leads to the placeholder.
    resources.getString(resources.getIdentifier(stringKey, "string", packageName))
} catch (e: Resources.NotFoundException) {
    placeholder
}

fun Context.hasStringResource(stringKey: String) = try {
    resources.getString(resources.getIdentifier(stringKey, "string", packageName))
    true
} catch (e: Resources.NotFoundException) {
    false
}

fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}
