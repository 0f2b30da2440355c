/*
 * Adds an attendee listener to MeetingManager's shared list while holding its mutex, the same lock
 * the other meeting jobs take.
 */
package app.meeting

import app.meeting.MeetingManager.AttendeeListener
import app.meeting.MeetingManager.attendeeListeners
import app.meeting.MeetingManager.mutex
import kotlinx.coroutines.sync.withLock

class AddAttendeeListenerJob(private val listener: AttendeeListener) {
    suspend fun run() {
        mutex.withLock {
            // Duplicate registrations are ignored.
            if (!attendeeListeners.contains(listener)) {
                attendeeListeners.add(listener)
            }
        }
    }
}
