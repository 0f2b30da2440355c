/*
 * Wraps a Function0 block as a Task whose runOnce always returns -1L.
 */
package tasks

import functions.Function0

class NamedTask(
        name: String,
        cancelable: Boolean,
        private val block: Function0<Unit>
) : Task(name, cancelable) {

    override fun runOnce(): Long {
        block()
        return -1L
    }
}
