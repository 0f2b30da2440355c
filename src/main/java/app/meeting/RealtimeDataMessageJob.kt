/*
 * Decodes an incoming data message as JSON and uses its subtopic field to send a meeting or timer
 * command to every registered meeting listener. The whole dispatch runs under MeetingManager's
 * mutex, so it is serialized with the listener-registration and heart-rate jobs. A payload that
 * fails to parse is logged and dropped instead of propagating.
 */
package app.meeting

import app.meeting.MeetingManager.log
import app.meeting.MeetingManager.meetingListeners
import app.meeting.MeetingManager.mutex
import app.meeting.MeetingManager.selfAttendeeName
import app.messaging.DataMessage
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

class RealtimeDataMessageJob(private val message: DataMessage) {

    suspend fun run() {
        mutex.withLock {
            try {
                // Kotlin's String(ByteArray) decodes as UTF-8. A payload that is not a JSON object
                // makes this constructor throw, and the catch below handles it.
                val json = JSONObject(String(message.data))
                log("realtimeDataMessageObserver => json $json")
                // A missing or unknown subtopic matches no branch, so nothing is dispatched.
                when (json.optString("subtopic")) {
                    "MuteAllAttendees" -> {
                        for (listener in meetingListeners) {
                            listener.onMuteAllAttendees()
                        }
                    }

                    "MuteAttendee" -> {
                        // Only the attendee whose name equals the message's userId is told to
                        // mute, and every other receiver ignores the message.
                        if (json.optString("userId") == selfAttendeeName) {
                            for (listener in meetingListeners) {
                                listener.onMuteAttendee()
                            }
                        }
                    }

                    "StartMeeting" -> {
                        for (listener in meetingListeners) {
                            listener.onStartMeeting();
                        }
                    }

                    "StopMeeting" -> {
                        for (listener in meetingListeners) {
                            listener.onStopMeeting();
                        }
                    }

                    "PlayTimer" -> {
                        for (listener in meetingListeners) {
                            // The duration is read as seconds and passed on in milliseconds, so 90
                            // becomes 90000. A missing duration gives 0.
                            listener.onPlayTimer(json.optLong("duration") * 1000);
                        }
                    }

                    "PauseTimer" -> {
                        for (listener in meetingListeners) {
                            listener.onPauseTimer()
                        }
                    }

                    "ResumeTimer" -> {
                        for (listener in meetingListeners) {
                            listener.onResumeTimer()
                        }
                    }

                    "StopTimer" -> {
                        for (listener in meetingListeners) {
                            listener.onStopTimer()
                        }
                    }
                }
            } catch (e: Exception) {
                // This also catches exceptions thrown by a listener, and the remaining listeners
                // for that message are then skipped.
                log("realtimeDataMessageObserver => error parsing data ${e.message}")
            }

        }
    }

}
