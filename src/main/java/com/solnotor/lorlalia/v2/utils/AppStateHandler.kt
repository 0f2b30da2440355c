/*
 * Tracks whether the app process is in the foreground by counting process start and stop events.
 * It publishes the result as a string in LiveData that every caller of this singleton shares.
 */
package com.solnotor.lorlalia.v2.utils

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ProcessLifecycleOwner

object AppStateHandler {

    private var startCount = 0
    private var stopCount = 0
    /**
     * Foreground while starts outnumber stops: one start gives 1 to 0, so true, and the matching
     * stop gives 1 to 1, so false.
     */
    val isForeground: Boolean
        get() = startCount > stopCount
    private val stateLiveData = MutableLiveData("app_state_background")

    val stateData: LiveData<String>
        get() = stateLiveData

    // Emits only the transitions to the foreground state
    val foregroundState: LiveData<String>
        get() = MediatorLiveData<String>().apply {
            // Each read of foregroundState builds a new mediator, so each caller gets its own
            // filtered source.
            addSource(stateData) {
                if (it == "app_state_foreground") {
                    setValue(it)
                }
            }
        }

    /**
     * Runs on the object's first access, and the new observer is caught up to the current process
     * state at once, so an app that is already started counts one start.
     */
    init {
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                startCount++
                if (isForeground) {
                    stateLiveData.setValue("app_state_foreground")
                } else {
                    stateLiveData.setValue("app_state_background")
                }
            }

            override fun onStop(owner: LifecycleOwner) {
                stopCount++
                if (isForeground) {
                    stateLiveData.setValue("app_state_foreground")
                } else {
                    stateLiveData.setValue("app_state_background")
                }
            }
        })
    }
}
