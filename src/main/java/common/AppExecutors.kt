/*
 * Holds one shared executor for each kind of work and hands each out through an accessor; the main
 * executor runs a command by posting it to the main looper's handler.
 */
package common

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** The app's thread pools: network calls, disk work, other background work, and the main thread. */
object AppExecutors {
    private val network: Executor = Executors.newFixedThreadPool(3)
    /**
     * A single thread, so disk tasks run one at a time in the order they were submitted.
     */
    private val disk: Executor = Executors.newSingleThreadExecutor()
    private val backgroundPool: Executor = Executors.newCachedThreadPool()
    private val main = object : Executor {
        private val handler = Handler(Looper.getMainLooper())
        override fun execute(command: Runnable) {
            handler.post(command)
        }
    }

    val instance: AppExecutors get() = this

    fun networkIO(): Executor = network
    fun diskIO(): Executor = disk
    fun background(): Executor = backgroundPool
    fun mainThread(): Executor = main
}
