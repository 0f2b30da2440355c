package app.contentshare

/**
 * Interface for reporting content share status callbacks to client.
 */
internal interface ContentShareObserver {
    /**
     * Called with each new status; the status carries only a status code.
     */
    fun onStatusChanged(status: ContentShareStatus)

    fun stop()
}
