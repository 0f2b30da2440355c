package app.meeting

import com.solnotor.lorlalia.meet.data.MeetAttendee
import j3.a_2
import kotlinx.coroutines.sync.withLock

internal class AttendeesRemovedRunner(
    private val infos: Array<a_2>
) {
    suspend fun run() = mutex.withLock {
        infos.forEach { info ->
            val name = info.b()
            // Unknown names are skipped, so repeated removals notify nobody.
            val attendee = attendees.remove(name) ?: return@forEach

            attendeeListeners.forEach { it.onAttendeeRemoved(attendee) }
            // A trainer leaving also notifies meeting listeners, after the attendee listeners.
            if (attendee.type != MeetAttendee.Type.Trainer) return@forEach
            meetingListeners.forEach { it.onTrainerLeft() }
        }
    }
}
