package tasks

import java.util.logging.Logger

/** Gives the logger task runs are logged to. */
class LoggerProvider {
    fun logger(): Logger = Logger.getLogger("tasks.TaskRunner")

    companion object {
        val instance = LoggerProvider()
    }
}
