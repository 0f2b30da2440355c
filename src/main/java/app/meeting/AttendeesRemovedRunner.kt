/*
 * Drops departed attendees from the shared map, keyed by external user id, under the manager mutex
 * and notifies attendee listeners. A departing Trainer also triggers onTrainerLeft on every
 * meeting listener, after the attendee listeners.
 */
package app.meeting

import com.solnotor.lorlalia.meet.data.MeetAttendee
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AttendeeInfo
import app.meeting.MeetingManager.attendeeListeners
import app.meeting.MeetingManager.attendees
import app.meeting.MeetingManager.mutex
import app.meeting.MeetingManager.meetingListeners
import kotlinx.coroutines.sync.withLock

internal class AttendeesRemovedRunner(
    private val infos: Array<AttendeeInfo>
) {
    suspend fun run() = mutex.withLock {
        infos.forEach { info ->
            val name = info.externalUserId
            // Names not in the map are skipped with no notification.
            val attendee = attendees.remove(name) ?: return@forEach

            attendeeListeners.forEach { it.onAttendeeRemoved(attendee) }
            if (attendee.type != MeetAttendee.Type.Trainer) return@forEach
            meetingListeners.forEach { it.onTrainerLeft() }
        }
    }
}
