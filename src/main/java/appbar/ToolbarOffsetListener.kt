/*
 * Turns AppBarLayout offset callbacks into a four-value hook that subclasses override, and
 * forwards nothing until the caller enables it.
 */
package appbar

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

/**
 * Follows a collapsing app bar: reports how far it is collapsed (0 open … 1 collapsed) to
 * [onOffsetChanged] while [isEnabled].
 */
open class ToolbarOffsetListener(val activity: Activity, val toolbar: Toolbar?) : AppBarLayout.OnOffsetChangedListener {
    /**
     * Starts false, so no offsets are reported until a caller sets it.
     */
    var isEnabled = false

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        if (!isEnabled) return
        val range = appBarLayout.totalScrollRange
        // A zero scroll range would divide by zero, so it gives 0. For example, offset -150 with
        // range 300 gives 0.5.
        val ratio = if (range == 0) 0f else abs(verticalOffset).toFloat() / range
        // The second value is 1 only when the bar is fully open (offset 0), otherwise 0. The third
        // is the offset's absolute size in pixels.
        onOffsetChanged(verticalOffset, if (verticalOffset == 0) 1 else 0, abs(verticalOffset), ratio)
    }

    /**
     * Empty by default. Subclasses override it to react to each offset change.
     */
    open fun onOffsetChanged(verticalOffset: Int, swipeRefreshBehavior: Int, swipeRefreshScrollY: Int, collapsingTranslationRatio: Float) {
    }
}
