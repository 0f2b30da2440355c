/*
 * Thin wrappers over android.util.Log that write debug and error lines tagged "App" or with the
 * caller's simple class name. The tag falls back to "App" for a null caller or an anonymous class.
 */
package logging

import android.util.Log

/** Log lines tagged with the caller's class name. */
private fun tagOf(caller: Any?): String = caller?.javaClass?.simpleName?.takeIf { it.isNotEmpty() } ?: "App"

fun log(message: String) { Log.d("App", message) }

fun logDebug(message: String) { Log.d("App", message) }

fun logDebug(caller: Any?, message: String) { Log.d(tagOf(caller), message) }

fun logError(message: String) { Log.e("App", message) }

fun logError(caller: Any?, message: String) { Log.e(tagOf(caller), message) }
