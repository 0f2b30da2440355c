/*
 * Base for named units of work that one TaskQueue may own; subclasses put their work in runOnce.
 */
package tasks

abstract class Task(
        val name: String,
        val isCancelable: Boolean = true
) {
    var queue: TaskQueue? = null
        private set

    var nextExecuteNs = -1L

    /** Sets this task's queue. */
    fun setQueue(queue: TaskQueue) {
        // Setting the same queue again does nothing; setting a different queue throws.
        if (this.queue === queue) return
        this.queue?.let {
            throw IllegalStateException("task is in multiple queues")
        }
        this.queue = queue
    }

    abstract fun runOnce(): Long

    override fun toString() = name
}
