package ui.snap

import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

/** Snap helpers for horizontal lists. */
object SnapHelpers {

    /** Snaps the item nearest to the list's start ([Gravity.START]) or centre (anything else) into place. */
    fun create(gravity: Int): SnapHelper = if (gravity == Gravity.START) StartSnapHelper() else LinearSnapHelper()

    /**
     * Measures only horizontal positions, so it fits horizontal lists only.
     */
    private class StartSnapHelper : LinearSnapHelper() {
        override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
            // Snapping scrolls by the view's start minus the list's start padding. For example, a
            // view at 120 px with 16 px padding scrolls 104 px; the vertical distance is always 0.
            val helper = OrientationHelper.createHorizontalHelper(layoutManager)
            return intArrayOf(helper.getDecoratedStart(targetView) - helper.startAfterPadding, 0)
        }

        override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
            val helper = OrientationHelper.createHorizontalHelper(layoutManager)
            // Picks the attached child whose start is closest to the padded start, on either side;
            // with no children the result is null and nothing snaps.
            return (0 until layoutManager.childCount).mapNotNull { layoutManager.getChildAt(it) }
                .minByOrNull { Math.abs(helper.getDecoratedStart(it) - helper.startAfterPadding) }
        }
    }
}
