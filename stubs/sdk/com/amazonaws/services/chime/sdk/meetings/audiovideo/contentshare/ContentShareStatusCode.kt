// Stand-in for the Amazon Chime meeting SDK's ContentShareStatusCode (the SDK is not served by any registry here).
package com.amazonaws.services.chime.sdk.meetings.audiovideo.contentshare

/** The outcome a content share reports to its observers. */
enum class ContentShareStatusCode {
    OK, VideoServiceFailed
}
