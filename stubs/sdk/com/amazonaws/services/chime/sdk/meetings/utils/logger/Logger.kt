// Stand-in for the Amazon Chime meeting SDK's Logger (the SDK is not served by any registry here).
package com.amazonaws.services.chime.sdk.meetings.utils.logger

/** Where a meeting session writes its log lines. */
interface Logger {
    fun v(tag: String, msg: String)
    fun d(tag: String, msg: String)
    fun i(tag: String, msg: String)
    fun w(tag: String, msg: String)
    fun e(tag: String, msg: String)
}
