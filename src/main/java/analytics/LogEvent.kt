package analytics

import android.content.Context

/** Logs an analytics event from a screen. */
fun logEvent(context: Context, name: String, params: Map<String, Any?> = emptyMap()) {
    Analytics.getInstance().logEvent(name, params)
}
