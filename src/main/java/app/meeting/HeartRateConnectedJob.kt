/*
 * Tells each meeting listener that heart rate connected and passes the current audio mode. The
 * loop runs under MeetingManager's mutex, which it shares with the add-listener jobs.
 */
package app.meeting

import app.meeting.MeetingManager.audioMode
import app.meeting.MeetingManager.meetingListeners
import app.meeting.MeetingManager.mutex
import kotlinx.coroutines.sync.withLock

class HeartRateConnectedJob {
    suspend fun run() {
        mutex.withLock {
            for (listener in meetingListeners) {
                listener.onHeartRateConnected(audioMode)
            }
        }
    }
}
