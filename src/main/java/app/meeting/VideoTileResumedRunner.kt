package app.meeting

import com.solnotor.lorlalia.meet.data.MeetAttendee
import kotlinx.coroutines.sync.withLock
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileState
import app.meeting.MeetingManager.attendeeListeners
import app.meeting.MeetingManager.attendees
import app.meeting.MeetingManager.mutex

internal class VideoTileResumedRunner(
    private val tile: VideoTileState
) {
    suspend fun run(): Unit = mutex.withLock {
        val attendee = if (tile.isLocalTile) attendees.values.firstOrNull { it.type == MeetAttendee.Type.User }
        else attendees.values.firstOrNull { it.attendeeId == tile.attendeeId }
        // The resumed tile replaces the stored one; listeners get the attendee as updated, as for a
        // pause.
        attendee?.apply { video = tile }
            ?.also { dst -> attendeeListeners.forEach { it.onAttendeeUpdated(dst) } }
    }
}
