/*
 * Shows a full-screen spinner over an activity's content view and removes it again. A tag on the
 * overlay marks it, so both functions find it without holding a reference, and a second show while
 * one is up does nothing.
 */
package progress

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

private const val PROGRESS_TAG = "progress.overlay"

/** Covers the screen with a spinner that blocks touches, until [hideProgress]. */
fun showProgress(activity: Activity) {
    val root = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
    if (root.findViewWithTag<FrameLayout>(PROGRESS_TAG) != null) return
    val overlay = FrameLayout(activity).apply {
        tag = PROGRESS_TAG
        // A clickable overlay takes every touch, so the views beneath cannot be pressed while it
        // is up.
        isClickable = true
        addView(ProgressBar(activity), FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }
    root.addView(overlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
}

fun hideProgress(activity: Activity) {
    val root = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
    // With no overlay present this does nothing; show adds at most one, so removing the one found
    // clears it.
    root.findViewWithTag<FrameLayout>(PROGRESS_TAG)?.let { root.removeView(it) }
}
