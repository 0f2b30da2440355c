package utils

import android.content.Context
import android.util.Log
import kotlinx.coroutines.CoroutineScope

/** Writes a line at [level] under [tag], from a coroutine of [scope]. */
fun log(scope: CoroutineScope, context: Context, tag: String, level: Int, message: String) {
    Log.println(level, tag, message)
}

/** Writes a debug line, from a coroutine of [scope]. */
fun logDebug(scope: CoroutineScope, message: String) {
    Log.d("Lorlalia", message)
}
