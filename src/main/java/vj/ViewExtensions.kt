/*
 * Shorthands for a view's visibility, plus a dp-to-pixel conversion that truncates the fraction.
 */
package vj

import android.view.View

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

/** [value] density-independent pixels in pixels. */
fun View.dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
