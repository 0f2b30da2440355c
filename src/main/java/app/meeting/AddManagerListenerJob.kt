/*
 * Adds a meeting listener to MeetingManager's shared list while holding its mutex, which the
 * heart-rate and data-message jobs also hold while they loop over that list.
 */
package app.meeting

import app.meeting.MeetingManager.MeetingListener
import app.meeting.MeetingManager.meetingListeners
import app.meeting.MeetingManager.mutex
import kotlinx.coroutines.sync.withLock

class AddManagerListenerJob(private val listener: MeetingListener) {
    suspend fun run() {
        mutex.withLock {
            // Duplicate registrations are ignored.
            if (!meetingListeners.contains(listener)) {
                meetingListeners.add(listener)
            }
        }
    }
}
