package app.meeting

import com.solnotor.lorlalia.meet.data.MeetAttendee
import kotlinx.coroutines.sync.withLock
import n3.o

internal class VideoTileResumedRunner(
    private val tile: o
) {
    suspend fun run(): Unit = mutex.withLock {
        val attendee = if (tile.f()) attendees.values.firstOrNull { it.type == MeetAttendee.Type.User }
        else attendees.values.firstOrNull { it.attendeeId == tile.a() }
        // The resumed tile replaces the stored one; listeners receive onAttendeeSpeaking, as for a
        // pause.
        attendee?.apply { video = tile }
            ?.also { dst -> attendeeListeners.forEach { it.onAttendeeSpeaking(dst) } }
    }
}
