package com.solnotor.lorlalia.dialogs

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ProgressBar
import java.util.WeakHashMap

/** A full-screen loading dialog, one per screen. */
object MwLoadingDialogFullscreen {
    private val dialogs = WeakHashMap<Activity, Dialog>()
    private var callbacksRegistered = false

    private fun clearOnDestroy(activity: Activity) {
        if (callbacksRegistered) return
        callbacksRegistered = true
        activity.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityDestroyed(a: Activity) { dialogs.remove(a)?.dismiss() }
            override fun onActivityCreated(a: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityResumed(a: Activity) {}
            override fun onActivityPaused(a: Activity) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, outState: Bundle) {}
        })
    }

    @JvmStatic
    fun show(activity: Activity) {
        if (activity.isFinishing || dialogs[activity]?.isShowing == true) return
        clearOnDestroy(activity)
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
