package vj

import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Calls [block] every [intervalMillis] until it gives a value, and returns it; gives up with null after
 * [timeoutMillis].
 */
suspend fun <T : Any> pollUntilNotNull(timeoutMillis: Long, intervalMillis: Long = 2000L, block: suspend () -> T?): T? =
    withTimeoutOrNull(timeoutMillis) {
        var value = block()
        while (value == null) {
            delay(intervalMillis)
            value = block()
        }
        value
    }
