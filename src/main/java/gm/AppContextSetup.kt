package gm

import android.content.Context

/** Keeps the application context for static helpers. */
object AppContextSetup {
    @JvmStatic
    var appContext: Context? = null
        private set

    @JvmStatic
    fun install(context: Context) {
        appContext = context.applicationContext ?: context
    }
}
