/*
 * Unregisters a meeting listener under the manager mutex, so it cannot change the list while
 * another runner iterates it.
 */
package app.meeting

import app.meeting.MeetingManager.MeetingListener
import app.meeting.MeetingManager.meetingListeners
import app.meeting.MeetingManager.mutex
import kotlinx.coroutines.sync.withLock

internal class RemoveManagerListenerRunner(
    private val listener: MeetingListener
) {
    suspend fun run(): Unit = mutex.withLock {
        meetingListeners.remove(listener)
    }
}
