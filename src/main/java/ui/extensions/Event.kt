package ui.extensions

/**
 * Wrapper for content that is meant to be consumed only once.
 */
open class Event<out T>(private val content: T) {

    private var hasBeenHandled = false

    /**
     * Returns the content and prevents its use again.
     */
    fun getContentIfNotHandled(): T? = if (hasBeenHandled) {
        null
    } else {
        // Marked before returning, so every later call gets null.
        hasBeenHandled = true
        content
    }

    val contentIfNotHandled: T?
        @JvmName("contentIfNotHandledProperty") get() = getContentIfNotHandled()

}
