/*
 * Shows and hides a full-screen progress dialog for an Activity, which the user cannot cancel. The
 * dialog is kept in a WeakHashMap keyed by that Activity, so `show` and `hide`, called from
 * anywhere, reach the same dialog.
 */
package com.solnotor.lorlalia.dialogs

import android.app.Activity
import android.app.Dialog
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.util.WeakHashMap

/** A full-screen loading dialog, one per screen. */
object MwLoadingDialogFullscreen {
    private val dialogs = WeakHashMap<Activity, Dialog>()

    /** A screen's dialog goes with the screen, so a destroyed screen keeps none. */
    private fun clearOnDestroy(activity: Activity) {
        (activity as? LifecycleOwner)?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) { dialogs.remove(activity)?.dismiss() }
        })
    }

    @JvmStatic
    fun show(activity: Activity) {
        // A finishing screen gets no dialog, and a second show while one is visible does nothing,
        // so dialogs do not stack.
        if (activity.isFinishing || dialogs[activity]?.isShowing == true) return
        clearOnDestroy(activity)
        dialogs[activity] = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar).apply {
            setContentView(ProgressBar(activity), ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            // Not cancelable, so only hide or the screen's destruction removes it.
            setCancelable(false)
            show()
        }
    }

    @JvmStatic
    fun hide(activity: Activity) {
        dialogs.remove(activity)?.dismiss()
    }
}
