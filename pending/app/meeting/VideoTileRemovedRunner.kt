package app.meeting

import com.solnotor.lorlalia.meet.data.MeetAttendee
import kotlinx.coroutines.sync.withLock
import n3.o

internal class VideoTileRemovedRunner(
    private val tile: o
) {
    suspend fun run(): Unit = mutex.withLock {
        val attendee = if (tile.f()) attendees.values.firstOrNull { it.type == MeetAttendee.Type.User }
        else attendees.values.firstOrNull { it.attendeeId == tile.a() }
        // audioVideo.v runs only when an attendee matches, before the stored tile is cleared;
        // listeners get onAttendeeMuteChanged.
        attendee?.also { audioVideo.v(tile.c()) }
            ?.apply { video = null }
            ?.also { dst -> attendeeListeners.forEach { it.onAttendeeMuteChanged(dst) } }
    }
}
