package app.util

import android.content.Context
import android.util.Log
import kotlinx.coroutines.CoroutineScope

/** Writes a debug line of the live session (called from a coroutine of [scope]). */
fun log(scope: CoroutineScope, message: String) {
    Log.d("LiveStream", message)
}

/** Writes a line of the meeting session's log at [logLevel] (android.util.Log's levels) under [tag]. */
fun logWithLevel(scope: CoroutineScope, context: Context, tag: String, logLevel: Int, message: String) {
    Log.println(logLevel, tag, message)
}
