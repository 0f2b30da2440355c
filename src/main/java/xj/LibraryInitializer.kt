package xj

import android.content.Context
import android.util.Log

/** Plain stand-in for third-party library set-up, a remote service that is not rebuilt here: it only logs its start. */
object LibraryInitializer {
    @JvmStatic
    fun initialize(context: Context) {
        Log.d("LibraryInitializer", "initialized")
    }
}
