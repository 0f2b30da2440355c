package tasks

/** A named queue that tasks are scheduled on (see [Task.setQueue]). */
class TaskQueue(private val name: String) {
    fun name(): String = name
}
