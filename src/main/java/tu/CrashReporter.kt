package tu

import android.content.Context
import android.util.Log

/** Plain stand-in for crash reporting, a remote service that is not rebuilt here: it only logs its start. */
object CrashReporter {
    @JvmStatic
    fun initialize(context: Context) {
        Log.d("CrashReporter", "initialized")
    }
}
