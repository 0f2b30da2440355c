@file:JvmName("TaskLogger")

package tasks

fun log(task: Task, queue: TaskQueue, result: String) {
    logFine(task, queue, result)
}

/**
 * Formats a duration given in nanoseconds as a rounded, right-aligned value in s, ms or µs.
 */
fun formatDuration(ns: Long): String {
    val s = when {
        // Negative values subtract the half unit because division truncates toward zero, so -1_500
        // ns gives -2 µs.
        ns <= -999_500_000L -> "${(ns - 500_000_000) / 1_000_000_000} s "
        ns <= -999_500L -> "${(ns - 500_000) / 1_000_000} ms"
        ns <= 0L -> "${(ns - 500L) / 1_000L} µs"
        // Thresholds sit at 999.5 units so nothing shows as 1000: 999_499 ns gives 999 µs, 999_500
        // ns gives 1 ms.
        ns < 999_500L -> "${(ns + 500L) / 1_000L} µs"
        ns < 999_500_000L -> "${(ns + 500_000L) / 1_000_000L} ms"
        else -> "${(ns + 500_000_000L) / 1_000_000_000L} s "
    }
    // Seconds carry a trailing space so every unit is two characters wide before padding.
    return "%6s".format(s)
}

private fun logFine(task: Task, queue: TaskQueue, result: String) {
    LoggerProvider.instance.logger().fine("${queue.name()} ${"%-22s".format(result)}: ${task.name}")
}
