package com.solnotor.lorlalia.utils

import android.content.Context
import android.os.SystemClock
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/**
 * Times how long the user really trains in a session (a video, a live class): it runs only between
 * [resume] and [pause], and stops while its screen is in the background. The time so far is kept per
 * session key, so a screen made again (after rotation) goes on from it.
 */
class UserTimeTracker(context: Context, private val key: String, @Suppress("UNUSED_PARAMETER") lifecycle: Lifecycle) : DefaultLifecycleObserver {

    private val preferences = context.applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    private var startedAt = 0L
    private var running = false
    private var resumeOnStart = false

    /** The time tracked so far, in ms. */
    val elapsed: Long
        get() = preferences.getLong(key, 0L) + if (running) SystemClock.elapsedRealtime() - startedAt else 0L

    fun isRunning(): Boolean = running

    /** Starts (or goes on) timing; [fromUser] tells whether the user asked for it, which does not change the timing. */
    fun resume(fromUser: Boolean = true) {
        if (running) return
        startedAt = SystemClock.elapsedRealtime()
        running = true
    }

    /** Stops timing, keeping the time so far. */
    fun pause() {
        if (!running) return
        val total = elapsed
        running = false
        preferences.edit().putLong(key, total).apply()
    }

    override fun onStart(owner: LifecycleOwner) {
        if (resumeOnStart) resume(false)
        resumeOnStart = false
    }

    override fun onStop(owner: LifecycleOwner) {
        resumeOnStart = running
        pause()
    }

    companion object {
        private const val PREFERENCES = "user_time_tracker"

        /** Starts a new session under [key]: time tracked before under it is dropped. */
        fun prepare(context: Context, key: String) = stopTimer(context, key)

        /** Drops the time tracked under [key]. */
        fun stopTimer(context: Context, key: String) {
            context.applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().remove(key).apply()
        }
    }
}
