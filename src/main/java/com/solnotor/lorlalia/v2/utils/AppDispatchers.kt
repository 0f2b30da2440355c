/*
 * Every dispatcher property returns Dispatchers.IO, and Default is this same object.
 */
package com.solnotor.lorlalia.v2.utils

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The coroutine dispatchers the repositories run on. */
object AppDispatchers {
    val Default: AppDispatchers get() = this
    val io: CoroutineDispatcher get() = Dispatchers.IO
    val background: CoroutineDispatcher get() = Dispatchers.IO
    val instance: CoroutineDispatcher get() = Dispatchers.IO
}
