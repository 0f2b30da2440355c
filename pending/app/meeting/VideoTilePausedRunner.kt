package app.meeting

import com.solnotor.lorlalia.meet.data.MeetAttendee
import kotlinx.coroutines.sync.withLock
import n3.o

internal class VideoTilePausedRunner(
    private val tile: o
) {
    suspend fun run(): Unit = mutex.withLock {
        val attendee = if (tile.f()) attendees.values.firstOrNull { it.type == MeetAttendee.Type.User }
        else attendees.values.firstOrNull { it.attendeeId == tile.a() }
        // A paused tile stays stored; listeners receive onAttendeeSpeaking rather than an update
        // callback.
        attendee?.apply { video = tile }
            ?.also { dst -> attendeeListeners.forEach { it.onAttendeeSpeaking(dst) } }
    }
}
