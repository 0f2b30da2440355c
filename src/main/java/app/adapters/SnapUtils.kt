/*
 * Extension helpers that attach a SnapHelper to a RecyclerView and report the snapped item's
 * adapter position to a callback through SnapOnScrollListener.
 */
package app.adapters

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import androidx.recyclerview.widget.LinearSnapHelper
import com.solnotor.lorlalia.myprogress.features.measures.widget.SnapOnScrollListener

/**
 * Returns NO_POSITION when the list has no layout manager or the helper finds no view to snap to.
 */
fun SnapHelper.findSnapPosition(recyclerView: RecyclerView): Int {
    val lm = recyclerView.layoutManager ?: return RecyclerView.NO_POSITION
    val snapView = findSnapView(lm) ?: return RecyclerView.NO_POSITION
    return lm.getPosition(snapView)
}

/**
 * Default setup: a LinearSnapHelper with the NOTIFY_ON_SCROLL_STATE_IDLE behavior.
 */
fun RecyclerView.addSnapListener(onPositionChange: (Int) -> Unit) =
    addSnapListenerWith(onPositionChange, LinearSnapHelper(), SnapOnScrollListener.Behavior.NOTIFY_ON_SCROLL_STATE_IDLE)

fun RecyclerView.addSnapListenerWith(onPositionChange: (Int) -> Unit, snapHelper: SnapHelper, behavior: SnapOnScrollListener.Behavior) {
    snapHelper.attachToRecyclerView(this)
    // Wraps the plain lambda in the listener interface that SnapOnScrollListener expects.
    this.addOnScrollListener(SnapOnScrollListener(snapHelper, behavior, object : SnapOnScrollListener.OnSnapPositionChangeListener {
        override fun onSnapPositionChanged(position: Int) {
            onPositionChange(position)
        }
    }))
}
