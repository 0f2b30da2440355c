/*
 * Records events by writing the name and parameters to the debug log under the tag "Analytics".
 * Every event method delegates to logEvent, and a single shared instance is reached through the
 * companion.
 */
package analytics

import android.content.Context
import android.util.Log

/**
 * Stand-in for the analytics service, which is not rebuilt here: events are written to the log only.
 */
class Analytics private constructor() {

    /**
     * Parameters are printed with the map's own toString.
     */
    fun logEvent(name: String, params: Map<String, Any?> = emptyMap()) {
        Log.d("Analytics", "$name $params")
    }

    fun logEventWithParams(name: String, params: Map<String, Any?>) = logEvent(name, params)

    fun track(name: String, params: Map<String, Any?> = emptyMap()) = logEvent(name, params)
    fun log(name: String, params: Map<String, Any?> = emptyMap()) = logEvent(name, params)
    fun onClickTrack(name: String) = logEvent(name)
    fun trackEvent(name: String, params: Map<String, Any?> = emptyMap()) = logEvent(name, params)
    fun trackEventWithParams(name: String, params: Map<String, Any?>) = logEvent(name, params)
    fun trackSimpleEvent(name: String) = logEvent(name)
    fun setEvent(name: String) = logEvent(name)

    companion object {
        // Created once when the companion loads.
        private val analytics = Analytics()

        // Writes only a log line with the package name; nothing else depends on calling it.
        @JvmStatic
        fun initialize(context: Context) {
            Log.d("Analytics", "initialized for ${context.packageName}")
        }

        @JvmStatic
        fun getInstance(): Analytics = analytics

        // Returns the same object as getInstance.
        val instance: Analytics @JvmName("instance") get() = analytics
    }
}
