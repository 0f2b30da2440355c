package com.solnotor.lorlalia.dialogs

import android.app.Activity
import android.app.Dialog
import android.view.ViewGroup
import android.widget.ProgressBar
import java.util.WeakHashMap

/** A full-screen loading dialog, one per screen. */
object MwLoadingDialogFullscreen {
    private val dialogs = WeakHashMap<Activity, Dialog>()

    @JvmStatic
    fun show(activity: Activity) {
        if (activity.isFinishing || dialogs[activity]?.isShowing == true) return
        dialogs[activity] = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar).apply {
            setContentView(ProgressBar(activity), ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            setCancelable(false)
            show()
        }
    }

    @JvmStatic
    fun hide(activity: Activity) {
        dialogs.remove(activity)?.dismiss()
    }
}
