// Stand-in for the Amazon Chime meeting SDK's data messages (the SDK is not served by any registry here). The app
// carries its own copy of the SDK's DataMessage class (app.messaging.DataMessage); the stand-in uses that one.
package com.amazonaws.services.chime.sdk.meetings.realtime.datamessage

typealias DataMessage = app.messaging.DataMessage

/** Hears the messages sent to a topic of the meeting. */
interface DataMessageObserver {
    fun onDataMessageReceived(dataMessage: DataMessage)
}
