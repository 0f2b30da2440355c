@file:JvmName("LifecycleLibraryCopy2_4_0Kt")

package com.solnotor.android.player.video

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Lifecycle.Event
import androidx.lifecycle.Lifecycle.State
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The job runs in lifecycleScope, so it is cancelled on destroy even if the caller never cancels
 * it. The given context is added to that scope's context.
 */
fun LifecycleOwner.addRepeatingJob(state: State, coroutineContext: CoroutineContext, block: suspend CoroutineScope.() -> Unit): Job = this.lifecycleScope.launch(coroutineContext){
    this@addRepeatingJob.lifecycle.repeatOnLifecycle(state, block)
}

suspend fun Lifecycle.repeatOnLifecycle(
    state: State,
    block: suspend CoroutineScope.() -> Unit
) {
    // INITIALIZED has no upward event to start work on, so the block could never run.
    require(state !== State.INITIALIZED) {
        "repeatOnLifecycle cannot start work with the INITIALIZED lifecycle state."
    }
    // A destroyed lifecycle sends no more events, so the observer would never resume the
    // coroutine.
    if (currentState === State.DESTROYED) {
        return
    }

    coroutineScope {
        withContext(Dispatchers.Main.immediate) {
            // The state is checked again after switching to the main thread, since it may have
            // reached DESTROYED meanwhile. Observers are added and removed only on the main
            // thread.
            if (this@repeatOnLifecycle.currentState === State.DESTROYED) {
                return@withContext
            }
            // Instance of the running repeating coroutine for the current lifecycle state
            var launchedJob: Job? = null

            // Registered observer for this invocation
            var observer: LifecycleEventObserver? = null

            try {
                // Suspend the coroutine until the lifecycle is destroyed or
                // the coroutine is cancelled
                suspendCancellableCoroutine<Unit> { cont ->
                    // Wrapper on [block] that start the block when at the correct state, and
                    // cancel it when leaving that state (also track that job in launchedJob)
                    val startWorkEvent = Event.upTo(state)
                    // For STARTED: the start event is ON_START and the cancel event is ON_STOP.
                    // Each ON_START runs the block again from the beginning.
                    val cancelWorkEvent = Event.downFrom(state)
                    val newObserver = LifecycleEventObserver { _, event ->
                        if (event == startWorkEvent) {
                            // Launched as a child of coroutineScope, so cancelling the caller also
                            // cancels the block.
                            launchedJob = this@coroutineScope.launch(block = block)
                            return@LifecycleEventObserver
                        }

                        if (event == cancelWorkEvent) {
                            launchedJob?.cancel()
                            launchedJob = null
                        }

                        if (event == Event.ON_DESTROY) {
                            // Resume the suspended coroutine so that this function returns
                            cont.resume(Unit)
                        }
                    }
                    // Kept so the finally block can remove it, also when the wait is cancelled.
                    observer = newObserver
                    // Launch [block] in a new coroutine when starting this suspend function
                    this@repeatOnLifecycle.addObserver(newObserver)
                }
            } finally {
                // Cancel job in case of the parent coroutine was cancelled
                launchedJob?.cancel()
                // Without this the lifecycle would keep the observer and call it after this
                // function returns.
                observer?.let { this@repeatOnLifecycle.removeObserver(it) }
            }
        }
    }
}
