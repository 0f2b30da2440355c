package com.solnotor.lorlalia.myprogress.features.measures.widget

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import app.adapters.findSnapPosition

/**
 * Intended to be used in conjunction with a [androidx.recyclerview.widget.SnapHelper], notifies
 * with the snap position to a [OnSnapPositionChangeListener]
 *
 *
 * It can either notify each time the view is scrolled or only when the scrolling has settled on the
 * snapped position according to the [Behavior] used
 */
class SnapOnScrollListener(
    private val snapHelper: SnapHelper,
    private var behavior: Behavior,
    private var listener: OnSnapPositionChangeListener?
) : RecyclerView.OnScrollListener() {

    enum class Behavior {
        NOTIFY_ON_SCROLL, NOTIFY_ON_SCROLL_STATE_IDLE
    }

    /**
     * Starting from NO_POSITION makes the first snap position found be reported.
     */
    private var lastSnapPosition: Int = RecyclerView.NO_POSITION

    interface OnSnapPositionChangeListener {
        fun onSnapPositionChanged(position: Int)
    }

    private fun notifySnapPosition(view: RecyclerView) {
        val pos = snapHelper.findSnapPosition(view)
        // Repeated positions are dropped, so the listener hears only changes; the position is
        // recorded even with no listener.
        if (lastSnapPosition != pos) {
            listener?.onSnapPositionChanged(pos)
            lastSnapPosition = pos
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // In this mode there is one report per settled scroll, rather than one on every onScrolled
        // frame.
        if (behavior == Behavior.NOTIFY_ON_SCROLL_STATE_IDLE && newState == RecyclerView.SCROLL_STATE_IDLE) {
            notifySnapPosition(recyclerView)
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (behavior == Behavior.NOTIFY_ON_SCROLL) {
            notifySnapPosition(recyclerView)
        }
    }
}
