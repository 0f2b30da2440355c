/*
 * Implements the Chime SDK Logger by mapping each level method to its android.util.Log priority.
 * Each message is then written asynchronously through app.util.logWithLevel. Nothing is logged
 * when MeetingManager.isLoggingEnabled is false or backgroundScope is null.
 */
package app.meeting

import android.content.Context
import android.util.Log
import com.amazonaws.services.chime.sdk.meetings.utils.logger.Logger
import app.meeting.MeetingManager.backgroundScope
import kotlinx.coroutines.launch

class MeetingLogger(private val context: Context) : Logger {

    private fun logWithLevel(tag: String, logLevel: Int, msg: String) {
        if (MeetingManager.isLoggingEnabled) {
            // Launching a coroutine means the SDK's calling thread doesn't wait on the write. The
            // enabled flag is checked when the method is called, not when the coroutine runs.
            backgroundScope?.launch {
                app.util.logWithLevel(
                    this,
                    context,
                    tag,
                    logLevel,
                    msg
                )
            }
        }
    }
    override fun d(tag: String, msg: String) {
        logWithLevel(tag, Log.DEBUG, msg)
    }
    override fun w(tag: String, msg: String) {
        logWithLevel(tag, Log.WARN, msg)
    }
    override fun v(tag: String, msg: String) {
        logWithLevel(tag, Log.VERBOSE, msg)
    }
    override fun i(tag: String, msg: String) {
        logWithLevel(tag, Log.INFO, msg)
    }
    override fun e(tag: String, msg: String) {
        logWithLevel(tag, Log.ERROR, msg)
    }
}
