package app.io

import java.io.Closeable

/**
 * Closes this resource; a failure while closing is added as suppressed to [cause] when one is given.
 */
fun Closeable?.closeFinally(cause: Throwable?) = when {
    this == null -> {}
    // With no pending failure, an exception from close propagates to the caller.
    cause == null -> close()
    else ->
        try {
            close()
        } catch (closeException: Throwable) {
            // The original failure stays the one thrown; the close failure is attached to it as
            // suppressed.
            cause.addSuppressed(closeException)
        }
}
