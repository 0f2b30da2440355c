/*
 * Unregisters an attendee listener while holding the manager mutex, so removal never overlaps
 * runners iterating the listener list.
 */
package app.meeting

import app.meeting.MeetingManager.AttendeeListener
import app.meeting.MeetingManager.attendeeListeners
import app.meeting.MeetingManager.mutex
import kotlinx.coroutines.sync.withLock

internal class RemoveAttendeeListenerRunner(
    private val listener: AttendeeListener
) {
    suspend fun run(): Unit = mutex.withLock {
        attendeeListeners.remove(listener)
    }
}
