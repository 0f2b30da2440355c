/*
 * Forwards one message, together with the caller's coroutine scope, to app.util.log.
 */
package app.meeting

import kotlinx.coroutines.CoroutineScope

class LogJob(private val msg: String) {
    fun run(scope: CoroutineScope) {
        app.util.log(scope, msg)
    }
}
