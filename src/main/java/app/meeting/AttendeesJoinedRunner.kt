/*
 * Registers newly joined meeting attendees in the shared attendees map under the manager mutex,
 * then tells every attendee listener about each one. Entries are keyed by external user id, and
 * ids containing "content" are skipped.
 */
package app.meeting

import com.solnotor.lorlalia.meet.data.MeetAttendee
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AttendeeInfo
import app.meeting.MeetingManager.attendeeListeners
import app.meeting.MeetingManager.attendees
import app.meeting.MeetingManager.mutex
import app.meeting.MeetingManager.selfAttendeeId
import app.meeting.MeetingManager.selfAttendeeName
import kotlinx.coroutines.sync.withLock

internal class AttendeesJoinedRunner(
    private val infos: Array<AttendeeInfo>
) {
    suspend fun run() = mutex.withLock {
        infos.forEach { info ->
            val id = info.attendeeId
            val name = info.externalUserId
            // Content-share attendees are not tracked
            if (id.contains("content")) return@forEach

            // getOrPut keeps an existing entry for a repeated name, yet listeners still receive
            // onAttendeeAdded for it again.
            val attendee = attendees.getOrPut(name) {
                MeetAttendee(
                    attendeeId = id, externalId = name,
                    type = when {
                        // This is checked before the name test, so a name containing both values
                        // becomes Trainer.
                        name.contains(selfAttendeeId) -> MeetAttendee.Type.Trainer
                        name.contains(selfAttendeeName) -> MeetAttendee.Type.User
                        else -> MeetAttendee.Type.Other
                    }
                )
            }

            attendeeListeners.forEach { it.onAttendeeAdded(attendee) }
        }
    }
}
