// Stand-in for SwipeRevealLayout (com.chauthai.swipereveallayout), which no registry here serves: a row whose
// main view (its last child) slides aside to reveal the view under it (its first child), by a swipe or by code.
package com.chauthai.swipereveallayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import kotlin.math.abs

class SwipeRevealLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var lockDrag = false
    private var downX = 0f
    var isOpened = false
        private set
    internal var onStateChanged: ((Boolean) -> Unit)? = null

    private val mainView get() = if (childCount > 0) getChildAt(childCount - 1) else null
    private val secondaryView get() = if (childCount > 1) getChildAt(0) else null

    fun setLockDrag(lock: Boolean) {
        lockDrag = lock
    }

    fun isDragLocked() = lockDrag

    fun open(animation: Boolean) = moveTo(true, animation)

    fun close(animation: Boolean) = moveTo(false, animation)

    private fun moveTo(open: Boolean, animation: Boolean) {
        isOpened = open
        val x = if (open) -(secondaryView?.width ?: 0).toFloat() else 0f
        mainView?.let { if (animation) it.animate().translationX(x).start() else it.translationX = x }
        onStateChanged?.invoke(open)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (lockDrag) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downX = ev.x
            MotionEvent.ACTION_MOVE -> return abs(ev.x - downX) > 24 * resources.displayMetrics.density
        }
        return false
    }

    /**
     * The main view never follows the finger here; on release any leftward move opens and any
     * rightward move closes, unlike the library, which drags the main view along with the finger.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (lockDrag) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> downX = event.x
            MotionEvent.ACTION_UP -> {
                val dx = event.x - downX
                if (dx < 0 && !isOpened) open(true) else if (dx > 0 && isOpened) close(true)
            }
        }
        return true
    }
}
