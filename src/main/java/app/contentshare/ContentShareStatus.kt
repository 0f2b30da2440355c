package app.contentshare

import com.amazonaws.services.chime.sdk.meetings.audiovideo.contentshare.ContentShareStatusCode

/**
 * ContentShareStatus is the status passed to [ContentShareObserver.onStatusChanged]
 */
data class ContentShareStatus(val statusCode: ContentShareStatusCode)
