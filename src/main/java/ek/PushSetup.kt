package ek

import android.content.Context
import android.util.Log

/** Plain stand-in for push registration (OneSignal is set up in Application), a remote service that is not rebuilt here: it only logs its start. */
object PushSetup {
    @JvmStatic
    fun initialize(context: Context) {
        Log.d("PushSetup", "initialized")
    }
}
